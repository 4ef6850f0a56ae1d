/*
 * Sends MTConsulta requests that the screens in these tests don't send: avatar, challenge, vote,
 * game start and photo. It checks the result on the server or on a screen. It also renames the
 * player through MTDatos.postData, and checks that a form with no player changes nothing.
 */
package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiciosTest extends PruebaRed {

	@Test
	public void peticionesQueNingunaPantallaEnviaFuncionan() {
		jugador("bea");
		// bea's avatar is saved before ana's challenge, so the challenge record carries it as the
		// rival's image.
		pide("save_avatar", "iduser", "bea", "avatar", "metallica");
		jugador("ana");
		pide("reto", "user1", "ana", "user2", "bea", "reto", "2", "avatar", "defecto");
		MTRetar retar = Robolectric.buildActivity(MTRetar.class).setup().get();
		servicios();
		// Child 1 of a challenge row holds the rival's side, and its first child is the rival's
		// image.
		LinearLayout lado2 = (LinearLayout) ((LinearLayout) retar.llRetos.getChildAt(0)).getChildAt(1);
		assertEquals(R.drawable.metallica, imagen((ImageView) lado2.getChildAt(0)));

		pide("voto", "accion", "1", "userp", "bea");
		assertEquals(1, servidor.votos("bea", "1"));
		pide("nueva_partida", "iduser", "ana", "pais", "Costa Rica", "dificultad", "dificil");
		// The difficulty "dificil" reaches the server only as "d".
		assertEquals(Arrays.asList("ana;Costa Rica;d"), servidor.partidas());

		MTUsuario perfil = Robolectric.buildActivity(MTUsuario.class, new Intent(app, MTUsuario.class).putExtra("user", "bea")).setup().get();
		servicios();
		// The row count is taken before the photo request, so the new row is found at that index.
		int filas = perfil.llItemsUser.getChildCount();
		pide("petic_foto", "archivo", "foto.png", "ciudad", "Lima", "pais", "Per&uacute;", "total", "8", "aciertos", "6", "votos", "3");
		assertEquals(filas + 1, perfil.llItemsUser.getChildCount());
		LinearLayout foto = (LinearLayout) ((LinearLayout) perfil.llItemsUser.getChildAt(filas)).getChildAt(0);
		// 6 right out of 8 is shown as 75 %, and the country sent as Per&uacute; is shown decoded.
		String[] textos = { "Lima", "Perú", app.getString(R.string.aciertos) + ": 75 %", app.getString(R.string.votos) + ": 3" };
		for (int i = 0; i < textos.length; i++)
			assertEquals(textos[i], ((TextView) foto.getChildAt(i)).getText().toString());

		MTDatos datos = Robolectric.buildActivity(MTDatos.class).setup().get();
		datos.txtNusuario.setText("dani");
		// ana was the current player, so postData renames her to dani. The preference follows, and
		// her server entry keeps its place after bea.
		assertEquals("1", datos.postData(3));
		assertEquals("dani", prefs.getString("iduser", ""));
		assertEquals(Arrays.asList("bea", "dani"), servidor.usuarios());

		// MTSpiel's form carries no player: the server answers nothing and nobody changes
		Robolectric.buildActivity(MTSpiel.class).setup().get().postData(3);
		assertEquals(Arrays.asList("bea", "dani"), servidor.usuarios());
	}
}
