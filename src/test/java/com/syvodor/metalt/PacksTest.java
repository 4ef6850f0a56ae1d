/*
 * Drives the pack buttons of MTPrevio under Robolectric and checks what each tap leaves in the
 * preferences and on the local game server. Credits live in the "timeout" preference: tests set
 * it, and they expect a purchase to lower it. Each tap is followed by idling the main looper, and
 * servicios() from PruebaBase then runs the MTConsulta requests that the tap queued. The three
 * tests cover a paid pack mixing its questions into games, question requests with only pack02
 * selected, and purchases refused for lack of credits or cancelled.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Players, preferences and the server come from PruebaBase, which is rebuilt before each test.
 */
public class PacksTest extends PruebaBase {

	// los grupos del pack03, que no salen en la lista general de MTConsulta
	static final String[] GRUPOS_PACK03 = {"Morbid Angel", "Meshuggah", "Gojira", "Lamb of God", "Dark Tranquillity",
			"Soilwork", "Deicide", "Testament", "Arch Enemy", "Mercyful Fate", "Enslaved"};

	/**
	 * Sound is switched off in the preferences before the activity is built, so MTPrevio already
	 * reads it during setup(), which takes the screen to resumed.
	 */
	private MTPrevio previo() {
		prefs.edit().putString("enablesound", "false").commit();
		return Robolectric.buildActivity(MTPrevio.class).setup().get();
	}

	/**
	 * The looper is idled so that the dialog the click posts is actually shown. The result is
	 * whatever AlertDialog Robolectric saw last, so it can be an older one if this click opened
	 * none.
	 */
	private AlertDialog pulsar(MTPrevio previo, int boton) {
		previo.findViewById(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Index 2 of getCompoundDrawables() is the right-hand drawable (left, top, right, bottom); the
	 * tests read a drawable there as the pack being selected.
	 */
	private boolean marcado(MTPrevio previo, int boton) {
		return ((Button) previo.findViewById(boton)).getCompoundDrawables()[2] != null;
	}

	@Test
	public void comprarPackLoSeleccionaYSusPreguntasSalenEnLaPartida() {
		jugador("ana");
		// 1000 credits: buying at 750 leaves the 250 checked below.
		prefs.edit().putInt("timeout", 1000).commit();
		MTPrevio previo = previo();
		// Confirming the dialog only queues requests; servicios() sends them, so the server
		// records exist only after the next line.
		pulsar(previo, R.id.pack03).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		servicios();
		assertEquals(250, prefs.getInt("timeout", 0));
		assertEquals("si", prefs.getString("pack03buyed", ""));
		assertEquals("si", prefs.getString("pack03", ""));
		assertTrue(marcado(previo, R.id.pack03));
		// The purchase is logged as "user;pack;price", and the credit change as a negative amount:
		// 1000 - 750 = 250.
		assertEquals(Arrays.asList("ana;pack03;750"), servidor.compras());
		assertEquals(Arrays.asList("ana;-750"), servidor.creditos());
		// ya comprado: cada toque lo quita o lo pone, sin cobrar
		previo.findViewById(R.id.pack03).performClick();
		assertEquals("", prefs.getString("pack03", ""));
		assertFalse(marcado(previo, R.id.pack03));
		previo.findViewById(R.id.pack03).performClick();
		assertEquals("si", prefs.getString("pack03", ""));
		assertEquals(250, prefs.getInt("timeout", 0));
		// A freshly built screen shows the pack as selected, so the mark comes from the saved
		// preference and not from state left in the first screen.
		assertTrue(marcado(Robolectric.buildActivity(MTPrevio.class).setup().get(), R.id.pack03));

		previo.findViewById(R.id.botplay).performClick();
		// The game intent is kept and reused, so every game below starts with the same extras.
		Intent juego = shadowOf(previo).getNextStartedActivity();
		assertEquals(MTSpiel.class.getName(), juego.getComponent().getClassName());
		// cada partida muestra su primera pregunta; unas son del pack y otras de la lista general
		boolean delPack = false, general = false;
		// Games start until both kinds of question have been seen, with 40 as the limit; the
		// outcome depends on which questions come up first.
		for (int i = 0; i < 40 && !(delPack && general); i++) {
			ActivityController<MTSpiel> control = Robolectric.buildActivity(MTSpiel.class, juego).setup();
			servicios();
			MTSpiel spiel = control.get();
			// Joins both question lines and the four answers with '|', so that a band name can be
			// found anywhere on the screen.
			String pantalla = spiel.txtPregunta.getText() + "|" + spiel.txtPregunta2.getText() + "|" + spiel.resp1.getText()
					+ "|" + spiel.resp2.getText() + "|" + spiel.resp3.getText() + "|" + spiel.resp4.getText();
			boolean esDelPack = false;
			for (String grupo : GRUPOS_PACK03) esDelPack |= pantalla.contains(grupo);
			delPack |= esDelPack;
			general |= !esDelPack;
			// Each game is destroyed before the next one so that its timers stop; this also
			// removes it from the screens that PruebaBase destroys at the end.
			control.pause().stop().destroy();
		}
		assertTrue(delPack);
		assertTrue(general);
	}

	@Test
	public void conSoloElPack02CadaPreguntaLlega() throws Exception {
		// Extras as a screen sends them for a question request. Every pack flag is also set below,
		// so no pack is left unset.
		Intent pedido = new Intent(app, MTConsulta.class).putExtra("tipo", "petic_pregunta").putExtra("dificultad", "normal")
				.putExtra("pais", "Spain").putExtra("primera", "no").putExtra("tipopregant", 3);
		// pack01 to pack08: only pack02 is "si", all the others are empty strings.
		for (int n = 1; n <= 8; n++) pedido.putExtra("pack0" + n, n == 2 ? "si" : "");
		// con tipopregant 3, un 3 pasa a 2: una de cada siete preguntas sale del pack02 y de tipo 2
		for (int i = 0; i < 150; i++) {
			// A new service instance for each request, built and created by Robolectric, with the
			// same intent every time.
			MTConsulta consulta = Robolectric.buildIntentService(MTConsulta.class, pedido).create().get();
			// en su propio hilo, como en el IntentService del aparato, para que un bucle sin fin falle aqui
			Thread hilo = new Thread(() -> consulta.onHandleIntent(pedido));
			hilo.setDaemon(true);
			hilo.start();
			// Waits at most 5 s; a thread still alive after that means onHandleIntent never
			// returned.
			hilo.join(5000);
			assertFalse("petic_pregunta did not return", hilo.isAlive());
		}
		int contestadas = 0;
		// A request counts as answered when a PETICION_PREGUNTA broadcast carries a CADENA of at
		// least five ';'-separated fields. All 150 must be answered, one for each request.
		for (Intent respuesta : shadowOf(app).getBroadcastIntents())
			if (respuesta.getAction().equals("PETICION_PREGUNTA") && respuesta.getStringExtra("CADENA").split(";").length >= 5) contestadas++;
		assertEquals(150, contestadas);
	}

	@Test
	public void sinCreditosSuficientesOCancelandoNoSeCompra() {
		// One credit short of the 750 that pack01 costs.
		prefs.edit().putInt("timeout", 749).commit();
		MTPrevio previo = previo();
		AlertDialog dialogo = pulsar(previo, R.id.pack01);
		assertEquals("You need 750 credits, and you have 749", shadowOf(dialogo).getMessage().toString());
		// The positive button of the no-credits dialog opens MTCreditos.
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MTCreditos.class.getName(), shadowOf(previo).getNextStartedActivity().getComponent().getClassName());
		// pack07 y pack08 descuentan 175 antes de comprobar: con 900 no llega y muestra 725
		prefs.edit().putInt("timeout", 900).commit();
		assertEquals("You need 750 credits, and you have 725", shadowOf(pulsar(previo, R.id.pack07)).getMessage().toString());
		// con creditos, cancelar la confirmacion no cambia nada
		pulsar(previo, R.id.pack01).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Still 900, after both the pack07 tap and the cancel: the 175 taken off for the check was
		// not saved.
		assertEquals(900, prefs.getInt("timeout", 0));
		assertEquals("", prefs.getString("pack01buyed", ""));
		assertEquals("", prefs.getString("pack01", ""));
		// No service was queued, so no purchase or credit request went out.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
