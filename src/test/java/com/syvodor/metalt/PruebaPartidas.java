package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the challenge and multiplayer tests share: playing a game to its end, reading a list row. */
public abstract class PruebaPartidas extends PruebaBase {

	/** The MTResult that the last game played with juega opened. */
	protected MTResult finJuego;

	/** Plays the MTSpiel that intent starts: the right answer `aciertos` times, then wrong ones, to the end. */
	protected MTSpiel juega(Intent partida, int aciertos) {
		ActivityController<MTSpiel> control = Robolectric.buildActivity(MTSpiel.class, partida).setup();
		MTSpiel spiel = control.get();
		servicios();
		// At most 300 taps, so a game that never ends fails the assertion below instead of
		// hanging.
		for (int n = 0; n < 300 && !spiel.isFinishing(); n++)
			if (responde(spiel, aciertos > 0) && aciertos > 0) aciertos--;
		assertTrue("the game did not end", spiel.isFinishing());
		control.pause().stop().destroy();
		Intent fin = shadowOf(app).getNextStartedActivity();
		assertEquals(MTResult.class.getName(), fin.getComponent().getClassName());
		finJuego = Robolectric.buildActivity(MTResult.class, fin).setup().get();
		return spiel;
	}

	/** The texts shown in that view and inside it, each followed by '|', and "copa|" for a trophy. */
	protected String texto(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
		// An ImageView with a drawable ends the walk; only the trophy resource adds text.
		if (d != null) return shadowOf(d).getCreatedFromResId() == R.drawable.trophy ? "copa|" : "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(texto(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
