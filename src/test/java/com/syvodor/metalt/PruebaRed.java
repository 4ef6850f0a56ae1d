package com.syvodor.metalt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

/** What the ranking, data, code and service tests share, on top of PruebaBase. */
public abstract class PruebaRed extends PruebaBase {

	/** Starts MTConsulta with that tipo and extras (name, value, ...), as a screen would, and runs it. */
	protected void pide(String tipo, String... extras) {
		Intent pedido = new Intent(app, MTConsulta.class);
		pedido.putExtra("tipo", tipo);
		pedido.putExtra("server", servidor.url());
		for (int i = 0; i < extras.length; i += 2) pedido.putExtra(extras[i], extras[i + 1]);
		app.startService(pedido);
		servicios();
	}

	/** The drawable resource that an ImageView shows (0: none). */
	protected int imagen(ImageView vista) {
		return vista.getDrawable() == null ? 0 : shadowOf(vista.getDrawable()).getCreatedFromResId();
	}
}
