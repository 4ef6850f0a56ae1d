/*
 * Plays challenges between two registered players through MTRetar, MTSpiel and MTResult, and reads
 * the rows of the challenge lists as text with texto() from PruebaPartidas. retar() switches the
 * current player and the credits before each screen is opened, so one device plays both sides.
 * Other tests cover the random rival, refusals (too few credits, one's own name, an unknown name)
 * and a record delivered straight by broadcast.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * juega() plays a game to its end and leaves the opened MTResult in finJuego.
 */
public class RetosTest extends PruebaPartidas {

	/** MTRetar as that player with those credits, opened by that intent (null: opened afresh). */
	private MTRetar retar(String iduser, int creditos, Intent abre) {
		prefs.edit().putString("iduser", iduser).putInt("timeout", creditos).commit();
		MTRetar retar = Robolectric.buildActivity(MTRetar.class, abre).setup().get();
		servicios();
		return retar;
	}

	@Test
	public void anaRetaABetoAmbosJueganYSeVenPuntosYCopa() {
		jugador("ana");
		jugador("beto");
		MTRetar retarA = retar("ana", 1000, null);
		// btnreto3 picks challenge type 3, which comes back as the "tiporeto" extra.
		retarA.btnreto3.performClick();
		retarA.txtRetarj.setText("beto");
		retarA.btnRetar.performClick();
		servicios();
		Intent partida = shadowOf(app).getNextStartedActivity();
		assertEquals("3", partida.getStringExtra("tiporeto"));
		// With no right answers the game ends after three misses.
		assertEquals(3, juega(partida, 0).fallos);
		finJuego.btnEnviarptos.performClick();
		// The MTRetar intent that the send-points button started is reopened as ana, so the list
		// shows the state after sending.
		retarA = retar("ana", 1000, shadowOf(app).getNextStartedActivity());
		assertEquals("Your points|0|Challenge 3 sent to beto|", texto(retarA.llRetos.getChildAt(0)));

		MTRetar retarB = retar("beto", 1000, null);
		assertEquals("ana|0|Challenge 3 - Play!|", texto(retarB.llRetos.getChildAt(0)));
		retarB.llRetos.getChildAt(0).performClick();
		// One right answer and then misses gives beto more than ana's 0.
		int puntosB = juega(shadowOf(app).getNextStartedActivity(), 1).puntos;
		assertTrue(puntosB > 0);
		finJuego.btnEnviarptos.performClick();
		retarB = retar("beto", 1000, shadowOf(app).getNextStartedActivity());
		// The trophy sits before beto's points, the higher score, both in his list and in ana's.
		assertEquals("ana|0|Your points|copa|" + puntosB + "|", texto(retarB.llRetos.getChildAt(0)));

		retarA = retar("ana", 1000, null);
		assertEquals("Your points|0|beto|copa|" + puntosB + "|", texto(retarA.llRetos.getChildAt(0)));
		retarA.btnUltimosRetos.performClick();
		// btnUltimosRetos opens MTRetosUltimos, which lists the same challenge with both names.
		MTRetosUltimos ultimos = Robolectric.buildActivity(MTRetosUltimos.class, shadowOf(app).getNextStartedActivity()).setup().get();
		servicios();
		assertEquals("ana|0|beto|copa|" + puntosB + "|", texto(ultimos.llRetos.getChildAt(0)));
	}

	@Test
	public void conElCampoComoSeAbreRetaAOtroJugadorAlAzar() {
		jugador("ana");
		jugador("beto");
		MTRetar retarA = retar("ana", 1000, null);
		// The field still holds its default text, and tapping then challenges a random player.
		// With only two players this must be beto.
		assertEquals(app.getString(R.string.nickjug), retarA.txtRetarj.getText().toString());
		retarA.btnRetar.performClick();
		servicios();
		assertEquals(MTSpiel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With no type button tapped, the challenge is type 2, and beto sees ana as still playing.
		assertEquals("ana|Playing now|Challenge 2 - Play!|", texto(retar("beto", 1000, null).llRetos.getChildAt(0)));
	}

	@Test
	public void retoADesconocidoASiMismoOSinCreditosNoEmpiezaPartida() {
		jugador("ana");
		jugador("beto");
		// Too few credits for a challenge; the dialog text below is what the screen shows for this
		// value.
		MTRetar retarA = retar("ana", 184, null);
		// The help dialog is opened and btnCerrar closes it.
		retarA.btnAyuda.performClick();
		Dialog ayuda = ShadowDialog.getLatestDialog();
		ayuda.findViewById(R.id.btnCerrar).performClick();
		assertFalse(ayuda.isShowing());
		retarA.txtRetarj.setText("beto");
		retarA.btnRetar.performClick();
		sinCreditos("You need 10 credits, and you have 9");

		prefs.edit().putInt("timeout", 1000).commit();
		retarA.txtRetarj.setText("ana");
		retarA.btnRetar.performClick();
		// Challenging oneself is refused with a toast before any request is sent.
		assertEquals(app.getString(R.string.escribenick), ShadowToast.getTextOfLatestToast());
		retarA.txtRetarj.setText("nadie");
		retarA.btnRetar.performClick();
		servicios();
		// For an unknown name the server answers and the screen shows usernoexiste. The button is
		// enabled again and no game starts.
		assertEquals(app.getString(R.string.usernoexiste), ShadowToast.getTextOfLatestToast());
		assertTrue(retarA.btnRetar.isEnabled());
		assertNull(shadowOf(app).getNextStartedActivity());

		retarA.txtRetarj.setText("beto");
		retarA.btnRetar.performClick();
		servicios();
		shadowOf(app).getNextStartedActivity(); // ana's game, left unplayed: beto has a challenge waiting
		// beto, also short of credits, opens the pending challenge and gets the same refusal.
		retar("beto", 184, null).llRetos.getChildAt(0).performClick();
		sinCreditos("You need 10 credits, and you have 9");
	}

	@Test
	public void unRetoSinFotoDelRetadoSeMuestraEnAmbasListas() {
		// the server's record for a challenge whose rival has no picture ends in an empty field
		String reto = "1;ana;2;defecto;0;0;pendiente;beto;jugando;";
		// beto is the current player, so the record's second user is the one the screen shows.
		prefs.edit().putString("iduser", "beto").commit();
		MTRetar retar = Robolectric.buildActivity(MTRetar.class).setup().get();
		// The record goes straight to the receivers by broadcast, without MTConsulta or the
		// server.
		app.sendBroadcast(new Intent("MTPETICION_RETOS").putExtra("CADENA", reto));
		MTRetosUltimos ultimos = Robolectric.buildActivity(MTRetosUltimos.class).setup().get();
		app.sendBroadcast(new Intent("ULTIMOS_RETOS").putExtra("CADENA", reto));
		// Both receivers run only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ana|Playing now|Challenge 2 - Play!|", texto(retar.llRetos.getChildAt(0)));
		assertEquals(1, ultimos.llRetos.getChildCount());
	}

	/** The no-credits dialog shows that text, and no screen or request was started. */
	private void sinCreditos(String texto) {
		// Takes the latest dialog of any kind, checks its text and closes it. It then checks that
		// neither an activity nor a service was queued.
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertEquals(texto, ((TextView) dialogo.findViewById(R.id.txtSincred)).getText().toString());
		dialogo.findViewById(R.id.btnCerrar).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
