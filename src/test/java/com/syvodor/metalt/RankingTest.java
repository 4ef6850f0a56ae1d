/*
 * Registers three players through MTConsulta, gives two of them a country and a band, and sends
 * points. It then checks both MTRanking lists, the MTUsuario profiles and the opening of MTRetar
 * from a profile. filas renders each row as text, so one string comparison checks order, points
 * and band image together.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Inherits imagen() from PruebaRed, which turns an ImageView into its drawable resource id (0 when
 * it has none).
 */
public class RankingTest extends PruebaRed {

	/** Each row as "rank. name points image". */
	String filas(MTRanking ranking) {
		// Child 0 of a row is the image, child 1 the rank and name, and child 2 the points. A row
		// with no drawable would pass 0 to getResourceEntryName, which throws.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ranking.llItemsMag.getChildCount(); i++) {
			LinearLayout fila = (LinearLayout) ranking.llItemsMag.getChildAt(i);
			sb.append(((TextView) fila.getChildAt(1)).getText()).append(' ').append(((TextView) fila.getChildAt(2)).getText())
					.append(' ').append(app.getResources().getResourceEntryName(imagen((ImageView) fila.getChildAt(0)))).append(';');
		}
		return sb.toString();
	}

	/**
	 * Opens the profile of the "user" extra and runs the requests it started, so that its fields
	 * are filled in before it is returned.
	 */
	MTUsuario perfil(String usuario) {
		MTUsuario perfil = Robolectric.buildActivity(MTUsuario.class, new Intent(app, MTUsuario.class).putExtra("user", usuario)).setup().get();
		servicios();
		return perfil;
	}

	@Test
	public void rankingOrdenaAmbasListasYAbreElPerfilYElReto() {
		jugador("ana");
		jugador("bea");
		jugador("cris");
		pide("cambia_datos", "user_antes", "ana", "user_desp", "ana", "passwd", "", "pais", "Spain", "idioma", "en", "grupo", "Metallica");
		pide("cambia_datos", "user_antes", "bea", "user_desp", "bea", "passwd", "", "pais", "Chile", "idioma", "en", "grupo", "Mötley Crüe");
		// ana sends 300 once and bea sends 200 twice, so ana's best is 300 while bea's total is
		// 400. The first list sorts by best (ana, bea, then cris at 0); btnRank2 sorts by total
		// (bea 400, then ana 300).
		pide("envio_ptos", "iduser", "ana", "puntos", "300");
		pide("envio_ptos", "iduser", "bea", "puntos", "200");
		pide("envio_ptos", "iduser", "bea", "puntos", "200");

		MTRanking ranking = Robolectric.buildActivity(MTRanking.class).setup().get();
		servicios();
		// cris has set no band and is shown with the tusdatos image.
		assertEquals("1. ana 300 metallica;2. bea 200 motley;3. cris 0 tusdatos;", filas(ranking));
		ranking.btnRank2.performClick();
		servicios();
		assertEquals("1. bea 400 motley;2. ana 300 metallica;3. cris 0 tusdatos;", filas(ranking));

		// After the switch, child 1 is ana's row, so the profile opened is ana's.
		ranking.llItemsMag.getChildAt(1).performClick();
		Intent abierta = shadowOf(ranking).getNextStartedActivity();
		MTUsuario perfil = Robolectric.buildActivity(MTUsuario.class, abierta).setup().get();
		servicios();
		assertEquals("300 " + app.getString(R.string.puntos) + " - Spain", perfil.txtuscipa.getText().toString());
		assertEquals("Metallica", perfil.tvGrupofav2.getText().toString());
		assertEquals(R.drawable.metallica, imagen(perfil.imgGrupo));
		// The challenge button shows here and is hidden for cris at the end. The last jugador()
		// call made cris the current player, so the button stays hidden on one's own profile.
		assertEquals(View.VISIBLE, perfil.btnRetar.getVisibility());
		perfil.btnRetar.performClick();
		MTRetar retar = Robolectric.buildActivity(MTRetar.class, shadowOf(perfil).getNextStartedActivity()).setup().get();
		assertEquals("ana", retar.txtRetarj.getText().toString());

		MTUsuario bea = perfil("bea");
		// The band name with non-ASCII letters comes back on the profile exactly as it was sent.
		assertEquals("Mötley Crüe", bea.tvGrupofav2.getText().toString());
		assertEquals(R.drawable.motley, imagen(bea.imgGrupo));
		assertEquals(View.GONE, perfil("cris").btnRetar.getVisibility());
	}
}
