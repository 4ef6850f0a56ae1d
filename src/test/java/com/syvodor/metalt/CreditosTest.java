/*
 * Robolectric tests for the credits screen MTCreditos and for the ad banner that many screens
 * share. The tests expect IabHelper to pay a purchase only after pagarSiguienteCompra. Each paid
 * offer adds its credits to the timeout preference, sends a "user;amount" record to the server and
 * sets enablesound to "false". Promotional codes go to the server through a service, and the
 * answer appears in an alert dialog. The last test opens ten screens under each enablesound value
 * and expects a 50 dp AdView in adLayout only for "true".
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.syvodor.metalt.util.IabHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CreditosTest extends PruebaBase {

	private MTCreditos creditos() {
		return Robolectric.buildActivity(MTCreditos.class).setup().get();
	}

	private LinearLayout anuncios(Activity pantalla) {
		return (LinearLayout) pantalla.findViewById(R.id.adLayout);
	}

	/** Escribe el codigo, pulsa el boton y devuelve el mensaje del dialogo que lo contesta. */
	private String codigo(MTCreditos pantalla, String codigo) {
		((TextView) pantalla.findViewById(R.id.codprom)).setText(codigo);
		// The button must be disabled while the request is pending and enabled again once
		// servicios has run it and the dialog is shown.
		pantalla.findViewById(R.id.btnCodprom).performClick();
		assertFalse(pantalla.findViewById(R.id.btnCodprom).isEnabled());
		servicios();
		assertTrue(pantalla.findViewById(R.id.btnCodprom).isEnabled());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void comprarCreditosSoloSumaCuandoSePagaYQuitaLosAnuncios() {
		jugador("ana");
		prefs.edit().putString("enablesound", "true").putInt("timeout", 100).commit();
		MTCreditos pantalla = creditos();
		assertEquals(1, anuncios(pantalla).getChildCount());
		// la tienda contesta sin pagar: nada cambia
		pantalla.findViewById(R.id.credits1).performClick();
		// An unpaid purchase starts no service, so neither the server nor the preferences change.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(100, prefs.getInt("timeout", 0));
		assertEquals("true", prefs.getString("enablesound", ""));
		int[] ofertas = {R.id.credits1, R.id.credits2, R.id.credits3, R.id.credits4};
		// Credits per offer, in the order of ofertas. Starting from 100, the running total becomes
		// 600, 1350, 2350 and 4850.
		int[] valores = {500, 750, 1000, 2500};
		int total = 100;
		for (int i = 0; i < ofertas.length; i++) {
			IabHelper.pagarSiguienteCompra();
			pantalla.findViewById(ofertas[i]).performClick();
			servicios();
			total += valores[i];
			assertEquals(total, prefs.getInt("timeout", 0));
			assertEquals("+" + valores[i] + " credits", ShadowToast.getTextOfLatestToast());
			assertEquals("false", prefs.getString("enablesound", ""));
		}
		// The server keeps one "user;amount" entry per paid purchase, in purchase order.
		assertEquals(Arrays.asList("ana;500", "ana;750", "ana;1000", "ana;2500"), servidor.creditos());
		// A fresh MTCreditos reads enablesound "false" and adds no banner.
		assertEquals(0, anuncios(creditos()).getChildCount());
	}

	@Test
	public void codigosPromocionales() {
		jugador("ana");
		prefs.edit().putInt("timeout", 100).commit();
		MTCreditos pantalla = creditos();
		// METAL500 adds 500 to the 100 stored, making 600, and the code field is cleared after
		// success.
		assertEquals("+500 credits", codigo(pantalla, "METAL500"));
		assertEquals(600, prefs.getInt("timeout", 0));
		assertEquals(Arrays.asList("ana;500"), servidor.creditos());
		assertEquals("", ((TextView) pantalla.findViewById(R.id.codprom)).getText().toString());
		// Sending the same code again gets codpromusado, and the credits stay at 600.
		assertEquals(app.getString(R.string.codpromusado), codigo(pantalla, "METAL500"));
		assertEquals(600, prefs.getInt("timeout", 0));
		// PACKTRES unlocks a pack by setting two preferences to "si" instead of adding credits.
		assertEquals(app.getString(R.string.pack03), codigo(pantalla, "PACKTRES"));
		assertEquals("si", prefs.getString("pack03", ""));
		assertEquals("si", prefs.getString("pack03buyed", ""));
		// An unknown code gets codpromno and changes neither the credits nor the server's list.
		assertEquals(app.getString(R.string.codpromno), codigo(pantalla, "NOEXISTE"));
		assertEquals(600, prefs.getInt("timeout", 0));
		assertEquals(Arrays.asList("ana;500"), servidor.creditos());
		// campo vacio: avisa y no pregunta al servidor
		((TextView) pantalla.findViewById(R.id.codprom)).setText("");
		pantalla.findViewById(R.id.btnCodprom).performClick();
		assertEquals(app.getString(R.string.codpromno), ShadowToast.getTextOfLatestToast());
		// An empty field is refused with a toast before any service starts.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void cadaPantallaPoneElAnuncioSoloConEnablesoundTrue() {
		List<Class<? extends Activity>> pantallas = Arrays.asList(MTPrevio.class, MTSpiel.class, MTResult.class,
				MTCreditos.class, MTDatos.class, MTRanking.class, MTRetar.class, MTRetosUltimos.class, MTMPMenu.class, MTWin.class);
		for (String valor : new String[] {"true", "false"}) {
			prefs.edit().putString("enablesound", valor).commit();
			for (Class<? extends Activity> pantalla : pantallas) {
				// MTResult necesita sus extras; a las demas no les estorban
				Intent pedido = new Intent(app, pantalla).putExtra("ptos", "0").putExtra("tiporeto", "");
				ActivityController<? extends Activity> control = Robolectric.buildActivity(pantalla, pedido).setup();
				LinearLayout capa = anuncios(control.get());
				String donde = pantalla.getSimpleName() + " " + valor;
				assertEquals(donde, valor.equals("true") ? 1 : 0, capa.getChildCount());
				if (valor.equals("true")) {
					assertTrue(donde, capa.getChildAt(0) instanceof AdView);
					// una franja de 50 dp, y lo que va debajo sigue a la vista
					shadowOf(Looper.getMainLooper()).idle();
					// The expected height is 50 dp in pixels at the test display's density: 50 at
					// density 1.0, or 100 at density 2.0.
					assertEquals(donde, Math.round(50 * app.getResources().getDisplayMetrics().density), capa.getChildAt(0).getHeight());
					ViewGroup padre = (ViewGroup) capa.getParent();
					assertTrue(donde, padre.getChildAt(padre.indexOfChild(capa) + 1).getHeight() > 0);
				}
				// Each screen is destroyed before the next is built, so only one of them is alive
				// at a time.
				control.pause().stop().destroy();
			}
		}
	}
}
