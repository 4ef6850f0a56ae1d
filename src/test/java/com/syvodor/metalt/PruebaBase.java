package com.syvodor.metalt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import servidor.ServidorJuego;

/**
 * What every test shares: the stand-in game server on this machine (with a promo code file and an
 * image folder), the default preferences pointed at it, and the host's media player set up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	protected ServidorJuego servidor;
	protected Application app;
	protected SharedPreferences prefs;
	/** The screens still alive: the device destroys them in time, which stops their timers. */
	private final List<Activity> pantallas = new ArrayList<Activity>();

	@Before
	public void arrancar() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Tracks every screen created and drops it once destroyed, so parar() can destroy those a
		// test left open.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity pantalla, Bundle estado) { pantallas.add(pantalla); }
			public void onActivityStarted(Activity pantalla) {}
			public void onActivityResumed(Activity pantalla) {}
			public void onActivityPaused(Activity pantalla) {}
			public void onActivityStopped(Activity pantalla) {}
			public void onActivitySaveInstanceState(Activity pantalla, Bundle estado) {}
			public void onActivityDestroyed(Activity pantalla) { pantallas.remove(pantalla); }
		});
		File codigos = carpeta.newFile("codigos.txt");
		// One promo code worth credits and one that unlocks a pack, one "CODE;value" a line.
		Files.write(codigos.toPath(), "METAL500;500\nPACKTRES;pack03\n".getBytes(StandardCharsets.UTF_8));
		File imagenes = carpeta.newFolder("img");
		// A real PNG, served as img/foto.png for photo requests.
		Bitmap foto = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		try (FileOutputStream salida = new FileOutputStream(new File(imagenes, "foto.png"))) {
			foto.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		// Port 0 takes any free port; url() reports the one chosen.
		servidor = ServidorJuego.iniciar(0, codigos, imagenes);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("server", servidor.url()).commit();
		// MediaPlayer.create gives null under Robolectric unless the host's player knows the media
		ShadowMediaPlayer.setMediaInfoProvider((DataSource fuente) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void parar() {
		// Iterates over a copy, because each destroy removes its screen from pantallas through the
		// callback.
		for (Activity pantalla : new ArrayList<Activity>(pantallas))
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(pantalla);
		servidor.parar();
	}

	/** Idles the main looper, then runs each service that was started through MTConsulta. */
	protected void servicios() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent pedido;
		// Loops until none is queued. Handling one reply can start another request, which is then
		// run in this same call.
		while ((pedido = shadowOf(app).getNextStartedService()) != null) {
			MTConsulta consulta = Robolectric.buildIntentService(MTConsulta.class, pedido).create().get();
			// Runs on the test thread, so each request has finished before the looper is idled
			// again.
			consulta.onHandleIntent(pedido);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts MTConsulta with that tipo and extras (name, value, ...), as a screen would, and runs it. */
	protected void pide(String tipo, String... extras) {
		Intent pedido = new Intent(app, MTConsulta.class);
		pedido.putExtra("tipo", tipo);
		pedido.putExtra("server", servidor.url());
		// extras alternate name and value; an odd count throws on the last name.
		for (int i = 0; i < extras.length; i += 2) pedido.putExtra(extras[i], extras[i + 1]);
		app.startService(pedido);
		servicios();
	}

	/** Registers a player with that name through MTConsulta, and makes it the player here. */
	protected void jugador(String nombre) {
		pide("nuevo_reg", "iduser", nombre, "idioma", "en", "pais", "Spain");
		prefs.edit().putString("iduser", nombre).commit();
	}

	/**
	 * Taps a right or a wrong answer, lets its animation end and the next question arrive; false
	 * where no answer could be tapped.
	 */
	protected boolean responde(MTSpiel spiel, boolean bien) {
		boolean pulsado = false;
		for (Button boton : new Button[] { spiel.resp1, spiel.resp2, spiel.resp3, spiel.resp4 }) {
			// The first enabled button whose text equals actualcorrecta when bien is true, or
			// differs from it when false.
			if (boton.isEnabled() && boton.getText().toString().equals(spiel.actualcorrecta) == bien) {
				boton.performClick();
				pulsado = true;
				break;
			}
		}
		// Advances the clock 300 ms, running the timers due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		servicios();
		return pulsado;
	}
}
