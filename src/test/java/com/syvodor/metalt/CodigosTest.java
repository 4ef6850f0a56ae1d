/*
 * Robolectric tests for the referral codes on the MTWin screen, run against the test server that
 * PruebaRed provides. The win helper calls jugador with a name, clears both locally stored codes,
 * opens MTWin and runs the queued service requests, so the screen reflects the server's answers.
 * One test has a player share her own code and a second player enter it, including on a fresh
 * phone. The other test checks that an unknown code is refused.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CodigosTest extends PruebaRed {

	/** Opens MTWin as that player on a phone of his own (no code stored yet). */
	MTWin win(String nombre) {
		jugador(nombre);
		// Removing cod and codusado makes the screen rely on the server rather than on values left
		// by an earlier player.
		prefs.edit().remove("cod").remove("codusado").commit();
		MTWin win = Robolectric.buildActivity(MTWin.class).setup().get();
		servicios();
		return win;
	}

	@Test
	public void codigoPropioSeComparteYOtroJugadorLoUsa() {
		MTWin ana = win("ana");
		String codigo = ana.txtCod2.getText().toString();
		// A player's own code is six characters long, and the same value is kept in the cod
		// preference.
		assertEquals(6, codigo.length());
		assertEquals(codigo, prefs.getString("cod", ""));
		assertEquals(View.VISIBLE, ana.llCode.getVisibility());
		ana.btnSCod.performClick();
		Intent compartir = shadowOf(ana).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).contains(codigo));

		MTWin bea = win("bea");
		assertEquals(View.VISIBLE, bea.llCode.getVisibility());
		// A lower-case copy is typed, yet codusado must end up equal to the code as shown, so the
		// entry has to be matched regardless of case.
		bea.txtIntCod.setText(codigo.toLowerCase());
		bea.btnIntCod.performClick();
		// The entry row hides on the tap itself, before servicios runs the request.
		assertEquals(View.GONE, bea.llCode.getVisibility());
		servicios();
		assertEquals(codigo, prefs.getString("codusado", ""));
		assertEquals(app.getString(R.string.codigoenv), bea.txtCodEnv.getText().toString());
		assertEquals(View.VISIBLE, bea.txtCodEnv.getVisibility());

		// on bea's new phone, the server still knows her used code: the entry row stays hidden
		prefs.edit().remove("codusado").commit();
		bea = Robolectric.buildActivity(MTWin.class).setup().get();
		servicios();
		// The server's answer writes the used code back to codusado, and that is what keeps the
		// row hidden.
		assertEquals(codigo, prefs.getString("codusado", ""));
		assertEquals(View.GONE, bea.llCode.getVisibility());
	}

	@Test
	public void codigoDesconocidoNoEsValido() {
		MTWin bea = win("bea");
		bea.txtIntCod.setText("ZZZZZZ");
		bea.btnIntCod.performClick();
		servicios();
		assertEquals(app.getString(R.string.codnovalido), bea.txtCodEnv.getText().toString());
		// The default "-" tells an absent key apart from a stored empty string, so the test proves
		// that nothing was stored.
		assertEquals("-", prefs.getString("codusado", "-"));
	}
}
