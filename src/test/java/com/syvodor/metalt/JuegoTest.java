/*
 * Robolectric tests for single-player games. They cover the path from the main menu through
 * MTPrevio, MTSpiel and MTResult to a ranking on the test server. They also cover the limits of
 * each difficulty, a timed-out question, the tip for a prize, answers padded with spaces, skipping
 * a question and the rules for sending points. PruebaBase supplies jugador, responde, servicios,
 * prefs and the server; servicios runs the queued service requests, so questions and results
 * appear only after it. The helpers here open an activity with an intent, read a TextView, read a
 * view's animated alpha and fetch a ranking over HTTP.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JuegoTest extends PruebaBase {

	@Test
	public void partidaDesdePrevioHastaElRanking() throws Exception {
		jugador("ana");
		Activity menu = abre(MTActivity.class, null);
		servicios();
		menu.findViewById(R.id.jugar).performClick();
		Activity previo = abre(MTPrevio.class, shadowOf(menu).getNextStartedActivity());
		previo.findViewById(R.id.dif2).performClick();
		previo.findViewById(R.id.botplay).performClick();
		MTSpiel spiel = abre(MTSpiel.class, shadowOf(previo).getNextStartedActivity());
		servicios();
		TextView pregunta = (TextView) spiel.findViewById(R.id.txtPregunta);
		ImageView imagen = (ImageView) spiel.findViewById(R.id.imgciudad);
		boolean foto = false, texto = false;
		// Capped at 300 answers, so a game that never finishes fails the final asserts instead of
		// hanging the test.
		for (int i = 0; i < 300 && !spiel.isFinishing(); i++) {
			Drawable dibujo = imagen.getDrawable();
			// A picture question hides the question text and shows a loaded bitmap; a text
			// question shows text ending in "?".
			if (pregunta.getVisibility() == View.GONE && dibujo instanceof BitmapDrawable && ((BitmapDrawable) dibujo).getBitmap() != null) foto = true;
			if (pregunta.getVisibility() == View.VISIBLE && pregunta.getText().toString().endsWith("?")) texto = true;
			// right answers until both kinds of question were on screen, then wrong ones to the end
			boolean bien = !(foto && texto);
			int puntos = spiel.puntos, fallos = spiel.fallos, perdon = spiel.premio6;
			responde(spiel, bien);
			// A right answer adds at least 10 points, or more with a prize. A wrong one adds a
			// fault unless premio6 was above zero, in which case the count stays the same.
			if (bien) assertTrue(spiel.puntos >= puntos + 10);
			else assertEquals(fallos + (perdon > 0 ? 0 : 1), spiel.fallos);
		}
		assertTrue(foto && texto);
		// The game finishes once the faults reach limitefallos, and that is what ends the loop.
		assertEquals(spiel.limitefallos, spiel.fallos);
		Activity resultado = abre(MTResult.class, shadowOf(spiel).getNextStartedActivity());
		assertEquals("Points: " + spiel.puntos, texto(resultado, R.id.txtfpuntos));
		resultado.findViewById(R.id.btnEnviarptos).performClick();
		servicios();
		// The ranking holds a single row: name, country and points, each followed by %%.
		assertEquals("ana%%Spain%%" + spiel.puntos + "%%", ranking("1"));
	}

	@Test
	public void cadaNivelFijaFallosTiempoYPuntosPorAcierto() {
		String[] niveles = { "facil", "normal", "dificil" };
		// Per level, in the order of niveles: the fault limit, the seconds per question and the
		// points for a right answer without a prize.
		int[] limites = { 10, 7, 5 }, tiempos = { 50, 25, 15 }, base = { 10, 10, 12 };
		for (int n = 0; n < niveles.length; n++) {
			MTSpiel spiel = partida(niveles[n]);
			assertTrue(texto(spiel, R.id.mensajes).startsWith("Faults: 0/" + limites[n] + " "));
			assertEquals(String.valueOf(tiempos[n]), texto(spiel, R.id.txttime));
			servicios();
			int premio = spiel.premio;
			// Worked example: on dificil with prize 5, a right answer gives 12 + 25 = 37 points;
			// on normal with prize 8, it gives 10 + 10 = 20.
			responde(spiel, true);
			// a prize 5 adds 25 to the right answer, a prize 8 adds 10
			assertEquals(base[n] + (premio == 5 ? 25 : premio == 8 ? 10 : 0), spiel.puntos);
		}
	}

	@Test
	public void tiempoAgotadoYFallosTerminanJustoEnElLimite() throws Exception {
		MTSpiel spiel = partida("dificil");
		servicios();
		Button primera = (Button) spiel.findViewById(R.id.resp1);
		// instead of waiting out the 15 seconds, the clock is put at its last one
		spiel.tiempo = 1;
		// Polls in real time, because the game's clock ticks on its own. The loop stops once a
		// fault is counted and the first answer button is enabled for the next question, or after
		// 40 rounds of 200 ms.
		for (int i = 0; i < 40 && (spiel.fallos == 0 || !primera.isEnabled()); i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, spiel.fallos);
		servicios();
		// On dificil the limit is 5, so faults 2 to 4 keep the game running and the fifth wrong
		// answer ends it.
		for (int f = 2; f <= 4; f++) responde(spiel, false);
		assertEquals(4, spiel.fallos);
		assertFalse(spiel.isFinishing());
		responde(spiel, false);
		assertTrue(spiel.isFinishing());
		Intent fin = shadowOf(spiel).getNextStartedActivity();
		assertEquals(MTResult.class.getName(), fin.getComponent().getClassName());
		// With no right answer, MTResult receives the points as the string "0".
		assertEquals("0", fin.getStringExtra("ptos"));
	}

	@Test
	public void elConsejoDeUnPremioSeDesvaneceYVuelveConElSiguiente() throws Exception {
		MTSpiel spiel = partida("facil");
		servicios();
		int consejos = 0;
		// Answers right up to 100 times, stopping once two tips have been seen.
		for (int i = 0; i < 100 && consejos < 2; i++) {
			if (spiel.imgpremio.getVisibility() == View.VISIBLE) {
				spiel.imgpremio.performClick();
				// Tapping the prize shows the tip at full opacity once 600 ms of looper time have
				// passed.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
				assertEquals(View.VISIBLE, spiel.imgtip.getVisibility());
				assertEquals(1f, alfa(spiel.imgtip), 0f);
				// three ticks of the game's clock, then half a second of fading
				for (int s = 0; s < 40 && spiel.tipvisible > 0; s++) {
					Thread.sleep(200);
					shadowOf(Looper.getMainLooper()).idle();
				}
				// After the fade the tip is drawn fully transparent, and a second prize must bring
				// it back.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				assertEquals(0f, alfa(spiel.imgtip), 0f);
				consejos++;
			}
			responde(spiel, true);
		}
		assertEquals(2, consejos);
	}

	@Test
	public void unaRespuestaConEspaciosAlrededorCuentaComoAcierto() {
		MTSpiel spiel = partida("normal");
		// Feeds a question straight in as a broadcast with semicolon-separated fields. " Thrash "
		// carries spaces, the button shows "Thrash", and tapping it must count as correct without
		// a fault.
		app.sendBroadcast(new Intent("PETICION_PREGUNTA").putExtra("tipopreg", 3).putExtra("CADENA", "Metallica; Thrash ;Grunge;Gothic;Power Metal"));
		shadowOf(Looper.getMainLooper()).idle();
		for (Button boton : new Button[] { spiel.resp1, spiel.resp2, spiel.resp3, spiel.resp4 })
			if (boton.getText().toString().equals("Thrash")) boton.performClick();
		assertEquals(0, spiel.fallos);
		assertEquals(app.getString(R.string.correcto), texto(spiel, R.id.txtRes));
	}

	@Test
	public void saltarAntesDeQueLlegueLaSiguientePreguntaLaMuestraAlLlegar() {
		MTSpiel spiel = partida("facil");
		servicios();
		// Answers right, for at most 400 answers, until a question arrives carrying prize 7.
		for (int i = 0; i < 400 && !(spiel.tienepremio && spiel.premio == 7); i++) responde(spiel, true);
		// the prize's question answered right: the skip button shows, and the question after it
		for (Button boton : new Button[] { spiel.resp1, spiel.resp2, spiel.resp3, spiel.resp4 })
			if (boton.getText().toString().equals(spiel.actualcorrecta)) boton.performClick();
		// Gives the main looper 300 ms for the skip button to appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, spiel.imgnext.getVisibility());
		int numpreg = spiel.numpreg;
		// skipped while the next question is still on its way
		spiel.imgnext.performClick();
		servicios();
		// The skip counts as one more question and shows the question that arrives later. It adds
		// no fault and hides the skip button.
		assertEquals(numpreg + 1, spiel.numpreg);
		assertTrue(spiel.resp1.isEnabled());
		assertEquals(View.GONE, spiel.imgnext.getVisibility());
		assertEquals(0, spiel.fallos);
	}

	@Test
	public void puntosNoSeEnvianEnFacilNiSinRedYUnaSolaVez() throws Exception {
		jugador("ana");
		Intent fin = new Intent(app, MTResult.class).putExtra("ptos", "50").putExtra("tiporeto", "").putExtra("idmp", "");
		prefs.edit().putString("dificultad", "facil").commit();
		Activity facil = abre(MTResult.class, fin);
		// On facil, points cannot be sent: the button is disabled and txtEnvFac is shown.
		assertFalse(facil.findViewById(R.id.btnEnviarptos).isEnabled());
		assertEquals(View.VISIBLE, facil.findViewById(R.id.txtEnvFac).getVisibility());
		prefs.edit().putString("dificultad", "normal").commit();
		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo conectada = red.getActiveNetworkInfo();
		// With no active network, sending is disabled too; the original network info is restored
		// afterwards.
		shadowOf(red).setActiveNetworkInfo(null);
		assertFalse(abre(MTResult.class, fin).findViewById(R.id.btnEnviarptos).isEnabled());
		shadowOf(red).setActiveNetworkInfo(conectada);
		Activity normal = abre(MTResult.class, fin);
		normal.findViewById(R.id.btnEnviarptos).performClick();
		// A double tap sends only once, so the ranking holds a single row.
		normal.findViewById(R.id.btnEnviarptos).performClick();
		servicios();
		assertEquals("ana%%Spain%%50%%", ranking("2"));
		// After sending, the result screen returns to the main menu.
		assertEquals(MTActivity.class.getName(), shadowOf(normal).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sets the difficulty preference and opens MTSpiel directly, without going through MTPrevio.
	 */
	MTSpiel partida(String nivel) {
		prefs.edit().putString("dificultad", nivel).commit();
		return abre(MTSpiel.class, null);
	}

	<T extends Activity> T abre(Class<T> pantalla, Intent intento) {
		// setup drives the activity through create, start, postCreate, resume and visible; with a
		// null intent, Robolectric supplies a plain one for the class.
		return Robolectric.buildActivity(pantalla, intento).setup().get();
	}

	String texto(Activity pantalla, int id) {
		return ((TextView) pantalla.findViewById(id)).getText().toString();
	}

	/** The alpha that a view's animation leaves it drawn with; 1 with none. */
	float alfa(View vista) {
		// A new Transformation starts at alpha 1, which is returned when the view has no
		// animation. Otherwise the animation fills it in for the current animation time.
		Transformation transformacion = new Transformation();
		if (vista.getAnimation() != null) vista.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformacion);
		return transformacion.getAlpha();
	}

	String ranking(String tipo) throws Exception {
		// Reads the ranking of the given type over HTTP from the test server and decodes it as
		// UTF-8.
		try (InputStream entrada = new URL(servidor.url() + "recibe.php?ac=3&t=" + tipo).openStream()) {
			return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
