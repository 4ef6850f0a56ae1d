/*
 * Robolectric tests for multiplayer games. They cover creating a game in MTMPCrear, listing and
 * entering games in MTMPMenu, and viewing and playing a game from MTMPResult. They also cover
 * keeping the screen on and refusing bad input. PruebaPartidas supplies juega, finJuego and texto,
 * and the expected strings list a view's texts, each followed by "|". Players are switched by
 * rewriting the iduser preference between steps, so one device plays both sides against the test
 * server.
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
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class MultijugadorTest extends PruebaPartidas {

	/**
	 * Arguments are players, faults, questions and seconds. With 2, 3, 5 and 30, the game takes
	 * two players and ends after 3 faults or 5 questions; it is listed as 0/2|3|30|5.
	 */
	private MTMPCrear crear(String j, String f, String p, String t) {
		MTMPCrear crear = Robolectric.buildActivity(MTMPCrear.class).setup().get();
		crear.txtMpnumj.setText(j);
		crear.txtMpnumf.setText(f);
		crear.txtMpnump.setText(p);
		crear.txtMpnumt.setText(t);
		crear.btnMpcrear.performClick();
		servicios();
		return crear;
	}

	/** Waits (bounded) until MTMPMenu's timer asks for the list, then runs that request. */
	private void lista() {
		// Polls up to 60 times at 50 ms, about 3 s, for the request from the menu's timer.
		for (int n = 0; n < 60 && shadowOf(app).peekNextStartedService() == null; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		servicios();
	}

	/** Opens MTMPResult from the intent last started and shows it. */
	private MTMPResult resultado() {
		MTMPResult res = Robolectric.buildActivity(MTMPResult.class, shadowOf(app).getNextStartedActivity()).setup().get();
		servicios();
		return res;
	}

	/** Taps "Play this game!" in MTMPResult and plays the game it starts. */
	private MTSpiel jugar(MTMPResult res, int aciertos) {
		for (int i = 0; i < res.llItemsMp.getChildCount(); i++)
			if (texto(res.llItemsMp.getChildAt(i)).equals("Play this game! |")) res.llItemsMp.getChildAt(i).performClick();
		servicios();
		return juega(shadowOf(app).getNextStartedActivity(), aciertos);
	}

	@Test
	public void anaCreaYBetoEntraConElCodigoYGanaQuienMasPuntos() {
		jugador("ana");
		jugador("beto");
		prefs.edit().putString("iduser", "ana").putInt("timeout", 1000).commit();
		String codigo = crear("2", "3", "5", "30").txtCod.getText().toString();
		assertEquals(6, codigo.length());
		// Creating a game costs 50 credits: 1000 becomes 950.
		assertEquals(950, prefs.getInt("timeout", 0));

		ActivityController<MTMPMenu> menu = Robolectric.buildActivity(MTMPMenu.class).setup();
		lista();
		View partida = menu.get().llItemsMp.getChildAt(0);
		assertEquals("ana|0/2|3|30|5|", texto(partida));
		partida.performClick();
		menu.pause().stop().destroy();
		MTMPResult res = resultado();
		assertEquals(" 3| 30| 5|Nobody has played this game yet.|Play this game! |Share this game|"
				+ "Status: waiting for players|Created by: ana|Code: " + codigo + "|", texto(res.llItemsMp));
		// Ana answers nothing right, so her game ends at its limit of 3 faults.
		assertEquals(3, jugar(res, 0).fallos);
		finJuego.btnMPResult.performClick();
		assertEquals("Players in this game: |1. ana (you) - |0|played|Share this game|"
				+ "Status: pending|Created by: ana|Code: " + codigo + "|", texto(resultado().llItemsMp));

		prefs.edit().putString("iduser", "beto").commit();
		menu = Robolectric.buildActivity(MTMPMenu.class).setup();
		menu.get().txtCodigo.setText(codigo);
		menu.get().btnMpEntrar.performClick();
		servicios();
		menu.pause().stop().destroy();
		res = resultado();
		assertEquals(" 3| 30| 5|Players in this game: |1. ana - |0|played|Play this game! |Share this game|"
				+ "Status: pending|Created by: ana|Code: " + codigo + "|", texto(res.llItemsMp));
		// Beto answers every question right: no faults, all 5 questions played, and more points
		// than ana's 0, so he wins and the game is finished.
		MTSpiel spielB = jugar(res, Integer.MAX_VALUE);
		assertEquals(0, spielB.fallos);
		assertEquals(5, spielB.numpreg);
		finJuego.btnMPResult.performClick();
		assertEquals("Players in this game: |1. ana - |0|played|2. beto (you) - |" + spielB.puntos + "|played|"
				+ "Share this game|Status: finished|Winner: beto|Created by: ana|Code: " + codigo + "|", texto(resultado().llItemsMp));

		menu = Robolectric.buildActivity(MTMPMenu.class).setup();
		lista();
		// The default list leaves out the finished game. MnuOpc2 shows all games, where it appears
		// with 2/2 players.
		assertEquals(0, menu.get().llItemsMp.getChildCount());
		shadowOf(menu.get()).clickMenuItem(R.id.MnuOpc2);
		lista();
		assertEquals("Show all games|ana|2/2|3|30|5|", texto(menu.get().llItemsMp));
		menu.pause().stop().destroy();
	}

	@Test
	public void elMenuQueEntraEnUnaPartidaSeCierraComoLosDemasCaminos() {
		jugador("ana");
		jugador("beto");
		prefs.edit().putString("iduser", "ana").putInt("timeout", 1000).commit();
		crear("2", "3", "5", "30");
		prefs.edit().putString("iduser", "beto").commit();
		ActivityController<MTMPMenu> menu = Robolectric.buildActivity(MTMPMenu.class).setup();
		lista();
		// pide issues the mp_enter request for beto; its answer must start MTSpiel and finish the
		// menu being shown.
		pide("mp_enter", "idmp", "1", "iduser", "beto");
		assertEquals(MTSpiel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.get().isFinishing());
	}

	@Test
	public void laPantallaSigueEncendidaSoloMientrasSeVe() {
		prefs.edit().putString("iduser", "ana").commit();
		for (Class<? extends Activity> clase : Arrays.asList(MTMPMenu.class, MTMPCrear.class, MTDatos.class, MTSpiel.class)) {
			ActivityController<? extends Activity> pantalla = Robolectric.buildActivity(clase).setup();
			PowerManager.WakeLock luz = ShadowPowerManager.getLatestWakeLock();
			// Each screen must hold the wake lock while resumed, release it on stop, take it again
			// on restart and release it on destroy.
			assertTrue(clase.getSimpleName(), luz.isHeld());
			pantalla.pause().stop();
			assertFalse(clase.getSimpleName(), luz.isHeld());
			pantalla.start().resume();
			assertTrue(clase.getSimpleName(), luz.isHeld());
			pantalla.pause().stop().destroy();
			assertFalse(clase.getSimpleName(), luz.isHeld());
		}
	}

	@Test
	public void crearYEntrarRechazanLoQueNoVale() {
		jugador("ana");
		prefs.edit().putString("iduser", "ana").putInt("timeout", 224).commit();
		crear("2", "3", "5", "30");
		// With 224 stored, the dialog reports too few credits and no request is started.
		assertEquals("You need 50 credits, and you have 49",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtSincred)).getText().toString());
		assertNull(shadowOf(app).getNextStartedService());

		prefs.edit().putInt("timeout", 1000).commit();
		// 31 players is refused locally: a toast is shown, the form stays visible and no credits
		// are taken.
		MTMPCrear crear = crear("31", "3", "5", "30");
		assertEquals(app.getString(R.string.fallompj), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, crear.llcrear.getVisibility());
		assertEquals(1000, prefs.getInt("timeout", 0));

		ActivityController<MTMPMenu> menu = Robolectric.buildActivity(MTMPMenu.class).setup();
		lista();
		menu.get().btnAyuda.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCerrar).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// An empty code is refused without a request. After the toasts are reset, an unknown code
		// is refused by the server and no game starts.
		menu.get().btnMpEntrar.performClick();
		assertEquals(app.getString(R.string.codnovalido), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		ShadowToast.reset();
		menu.get().txtCodigo.setText("ZZZZZZ");
		menu.get().btnMpEntrar.performClick();
		servicios();
		assertEquals(app.getString(R.string.codnovalido), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		menu.pause().stop().destroy();
	}
}
