/*
 * Robolectric tests for the main menu MTActivity. The first start registers a new player on the
 * test server. A later start asks for the challenge count, shows the credits and keeps the music
 * setting. A missing server preference falls back to the default address. The menu only starts
 * service requests, so each test runs them with servicios before checking the results.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MTActivityTest extends PruebaBase {

	@Test
	public void primerArranqueRegistraYCadaBotonAbreSuPantalla() {
		ActivityController<MTActivity> control = Robolectric.buildActivity(MTActivity.class).setup();
		servicios();
		MTActivity menu = control.get();
		String iduser = prefs.getString("iduser", "");
		assertFalse(iduser.isEmpty());
		// The server knows exactly one player: the one just registered.
		assertEquals(servidor.usuarios(), Arrays.asList(iduser));
		// The first start also writes enablesound "true".
		assertEquals("true", prefs.getString("enablesound", ""));
		int[] botones = { R.id.jugar, R.id.btnmp, R.id.btnRetoss, R.id.botrank, R.id.tusdatos };
		Class<?>[] pantallas = { MTPrevio.class, MTMPMenu.class, MTRetar.class, MTRanking.class, MTDatos.class };
		for (int i = 0; i < botones.length; i++) {
			menu.findViewById(botones[i]).performClick();
			assertEquals(pantallas[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// btnMenu opens the options menu. MnuOpc1 to 3 each start a screen, and MnuOpc4 finishes
		// the menu.
		menu.findViewById(R.id.btnMenu).performClick();
		int[] opciones = { R.id.MnuOpc1, R.id.MnuOpc2, R.id.MnuOpc3 };
		Class<?>[] destinos = { MTCreditos.class, MTWin.class, MTInfo.class };
		for (int i = 0; i < opciones.length; i++) {
			assertTrue(shadowOf(menu).clickMenuItem(opciones[i]));
			assertEquals(destinos[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		assertFalse(menu.isFinishing());
		shadowOf(menu).clickMenuItem(R.id.MnuOpc4);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void segundoArranqueMuestraRetosCreditosYGuardaMusica() {
		jugador("ana");
		jugador("bea");
		// A challenge from bea to ana is placed through pide, so ana's count becomes 1.
		pide("reto", "user1", "bea", "user2", "ana", "reto", "1", "avatar", "defecto");
		prefs.edit().putString("iduser", "ana").putInt("timeout", 300).putString("musica", "no").commit();
		Activity menu = Robolectric.buildActivity(MTActivity.class).setup().get();
		// iduser is already stored, so the menu asks for the challenge count instead of
		// registering.
		assertEquals("peticion_num_retos", shadowOf(app).peekNextStartedService().getStringExtra("tipo"));
		servicios();
		// No new player was registered by this start.
		assertEquals(Arrays.asList("ana", "bea"), servidor.usuarios());
		assertEquals("Challenges: 1", ((TextView) menu.findViewById(R.id.txtmsgmain)).getText().toString());
		// The 300 comes from the timeout preference.
		assertEquals("300 credits", ((TextView) menu.findViewById(R.id.txtCreditos)).getText().toString());
		CheckBox musica = (CheckBox) menu.findViewById(R.id.cbMusica);
		assertFalse(musica.isChecked());
		// Each tap flips the stored value between "no" and "si".
		musica.performClick();
		assertEquals("si", prefs.getString("musica", ""));
		musica.performClick();
		assertEquals("no", prefs.getString("musica", ""));
	}

	@Test
	public void sinServidorGuardadoUsaElLocalYSinRespuestaNoGuardaUsuario() {
		prefs.edit().remove("server").commit();
		Robolectric.buildActivity(MTActivity.class).setup();
		assertEquals("http://127.0.0.1:8080/", prefs.getString("server", ""));
		assertEquals("http://127.0.0.1:8080/", shadowOf(app).getNextStartedService().getStringExtra("server"));
		prefs.edit().putString("server", servidor.url()).commit();
		// With the server stopped, the registration gets no answer, so iduser stays empty and the
		// next start will try again.
		servidor.parar();
		Robolectric.buildActivity(MTActivity.class).setup();
		servicios();
		assertEquals("", prefs.getString("iduser", ""));
	}
}
