/*
 * Robolectric tests for the player data screen MTDatos, the profile screen MTUsuario and the band
 * suggestion screen MTInfo, run against the test server from PruebaRed. Saving sends the nick,
 * country and band through a service. The server's answer then decides one of two outcomes: the
 * new nick is stored and the screen closes, or a toast says the nick is taken. Other checks cover
 * country and band names containing spaces, commas and ampersands, which must reach the server and
 * the profile whole.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SpinnerAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DatosTest extends PruebaRed {

	@Test
	public void tusDatosGuardaNickPaisYGrupoYRechazaUnNickEnUso() {
		jugador("bea");
		jugador("ana");
		MTDatos datos = Robolectric.buildActivity(MTDatos.class).setup().get();
		assertEquals("ana", datos.txtNusuario.getText().toString());
		// Only letters and digits of the typed nick are kept, so "Car-la 7!" is stored as
		// "Carla7".
		datos.txtNusuario.setText("Car-la 7!");
		datos.txtPais.setText("Chile");
		SpinnerAdapter grupos = datos.spGrupo.getAdapter();
		// The band is selected by matching the adapter's item text, which must include the umlauts
		// exactly.
		for (int i = 0; i < grupos.getCount(); i++)
			if (grupos.getItem(i).equals("Mötley Crüe")) datos.spGrupo.setSelection(i);
		datos.btnGuardar.performClick();
		servicios();
		assertEquals("Carla7", prefs.getString("iduser", ""));
		assertEquals("Chile", prefs.getString("pais", ""));
		assertEquals("Mötley Crüe", prefs.getString("grupo", ""));
		assertEquals(app.getString(R.string.guardarok), ShadowToast.getTextOfLatestToast());
		assertTrue(datos.isFinishing());
		// The server lists Carla7 in place of ana, so saving renames the player rather than adding
		// a new one.
		assertEquals(Arrays.asList("bea", "Carla7"), servidor.usuarios());

		// shown again as stored; its link opens the player's own profile, with the server's data
		datos = Robolectric.buildActivity(MTDatos.class).setup().get();
		assertEquals("Mötley Crüe", datos.spGrupo.getSelectedItem());
		datos.btnVerFotos.performClick();
		// The profile is opened from the intent that btnVerFotos started, then filled by the
		// server's answer.
		MTUsuario perfil = Robolectric.buildActivity(MTUsuario.class, shadowOf(datos).getNextStartedActivity()).setup().get();
		servicios();
		assertEquals("0 " + app.getString(R.string.puntos) + " - Chile", perfil.txtuscipa.getText().toString());
		// The stored band decides which drawable the profile shows.
		assertEquals(R.drawable.motley, imagen(perfil.imgGrupo));

		// A nick held by bea is refused: iduser and the server's list keep their values, and the
		// screen stays open.
		datos.txtNusuario.setText("bea");
		datos.btnGuardar.performClick();
		servicios();
		assertEquals(app.getString(R.string.usuariouso), ShadowToast.getTextOfLatestToast());
		assertEquals("Carla7", prefs.getString("iduser", ""));
		assertFalse(datos.isFinishing());
		assertEquals(Arrays.asList("bea", "Carla7"), servidor.usuarios());
	}

	@Test
	public void paisYGrupoConSignosLleganEnteros() {
		jugador("ana");
		prefs.edit().putString("grupo", "Metallica").commit();
		MTDatos datos = Robolectric.buildActivity(MTDatos.class).setup().get();
		// An ampersand separates parameters in a query string; the profile must still show the
		// whole country name.
		datos.txtPais.setText("Trinidad & Tobago");
		datos.btnGuardar.performClick();
		servicios();
		MTUsuario perfil = Robolectric.buildActivity(MTUsuario.class, new Intent(app, MTUsuario.class).putExtra("user", "ana")).setup().get();
		servicios();
		assertEquals("0 " + app.getString(R.string.puntos) + " - Trinidad & Tobago", perfil.txtuscipa.getText().toString());

		MTInfo info = Robolectric.buildActivity(MTInfo.class).setup().get();
		// A band name with both a comma and an ampersand must arrive as a single suggestion.
		info.txtGrupo.setText("Emerson, Lake & Palmer");
		info.btnEnviar.performClick();
		servicios();
		assertEquals(Arrays.asList("Emerson, Lake & Palmer"), servidor.sugerencias());
	}

	@Test
	public void sugerirGrupoEnviaElNombreYVacioNoEnviaNada() {
		MTInfo info = Robolectric.buildActivity(MTInfo.class).setup().get();
		info.txtGrupo.setText("Iron Savior");
		info.btnEnviar.performClick();
		servicios();
		assertEquals(Arrays.asList("Iron Savior"), servidor.sugerencias());
		// After one suggestion is sent, the send button stays disabled.
		assertFalse(info.btnEnviar.isEnabled());

		info = Robolectric.buildActivity(MTInfo.class).setup().get();
		// With the field empty, no service is started.
		info.btnEnviar.performClick();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
