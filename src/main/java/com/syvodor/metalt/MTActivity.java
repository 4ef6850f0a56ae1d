/*
 * Main menu screen of the game. On creation it writes default values for the server and
 * enablesound preferences and registers a receiver for two broadcast actions. It then starts the
 * MTConsulta service: a registration request when no iduser is stored, otherwise a request for the
 * player's challenge count. The service answers by broadcast: a registration answer stores the new
 * iduser, and a count answer is shown in txtmsgmain. Buttons and options-menu items start other
 * activities, and the music checkbox writes "si" or "no" to the musica preference. The receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Locale;

/**
 * The start and main menu: sets the server and registers the player on the first start, and
 * opens every other part of the game.
 */
public class MTActivity extends Activity {
	// false: not a test build, so the multiplayer result loads its banner
	public static boolean PRUEBAS = false;

	SharedPreferences prefs;
	TextView txtmsgmain, txtCreditos;
	CheckBox cbMusica;
	IntentFilter intentFilter;

	/**
	 * Both actions carry their payload in the CADENA extra. An empty registration answer is
	 * ignored, so iduser stays empty and the next start sends the registration request again.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String cadena = intent.getExtras().getString("CADENA");
			if (intent.getAction().equals("MT_NUEVO_REG") && !cadena.equals("")) {
				prefs.edit().putString("iduser", cadena).commit();
			}
			if (intent.getAction().equals("MT_PETICION_NUMRETOS")) {
				txtmsgmain.setText(getResources().getString(R.string.retos) + ": " + cadena);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// the stand-in server on this machine, unless a server is stored already
		if (prefs.getString("server", "").equals(""))
			prefs.edit().putString("server", "http://127.0.0.1:8080/").commit();
		// banners show until a purchase turns them off
		if (prefs.getString("enablesound", "").equals(""))
			prefs.edit().putString("enablesound", "true").commit();

		txtmsgmain = (TextView) findViewById(R.id.txtmsgmain);
		txtCreditos = (TextView) findViewById(R.id.txtCreditos);

		intentFilter = new IntentFilter();
		intentFilter.addAction("MT_NUEVO_REG");
		intentFilter.addAction("MT_PETICION_NUMRETOS");
		// The flag form of registerReceiver is used only from Tiramisu on. RECEIVER_NOT_EXPORTED
		// limits the receiver to broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(intentReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(intentReceiver, intentFilter);

		// The request type depends on whether a player id is stored. With none, a new registration
		// is sent with the device language and a country: the stored pais, or else the locale's
		// display country name. Otherwise only the challenge count is requested, keyed by the
		// stored iduser.
		Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
		miintent.putExtra("server", prefs.getString("server", ""));
		miintent.putExtra("iduser", prefs.getString("iduser", ""));
		if (prefs.getString("iduser", "").equals("")) {
			miintent.putExtra("tipo", "nuevo_reg");
			miintent.putExtra("idioma", Locale.getDefault().getLanguage());
			miintent.putExtra("pais", prefs.getString("pais", Locale.getDefault().getDisplayCountry()));
		} else
			miintent.putExtra("tipo", "peticion_num_retos");
		startService(miintent);

		cbMusica = (CheckBox) findViewById(R.id.cbMusica);
		// Music defaults to on, because an absent preference reads as "si" and ticks the box.
		cbMusica.setChecked(prefs.getString("musica", "si").equals("si"));
		cbMusica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton boton, boolean marcado) {
				prefs.edit().putString("musica", marcado ? "si" : "no").commit();
			}
		});

		abre(R.id.jugar, MTPrevio.class);
		abre(R.id.btnmp, MTMPMenu.class);
		abre(R.id.btnRetoss, MTRetar.class);
		abre(R.id.botrank, MTRanking.class);
		abre(R.id.tusdatos, MTDatos.class);
		((Button) findViewById(R.id.btnMenu)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}

	// a tap on the button opens the screen
	void abre(int idBoton, final Class<?> pantalla) {
		((Button) findViewById(idBoton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MTActivity.this, pantalla));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Credits live in the int preference "timeout", and a missing value shows as 0. It is
		// reread on every resume, so credits bought on another screen appear when the player
		// returns here.
		txtCreditos.setText(prefs.getInt("timeout", 0) + " " + getResources().getString(R.string.creditos));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu1, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Options 1 to 3 each start a screen; option 4 finishes this menu activity itself.
		case R.id.MnuOpc1:
			startActivity(new Intent(this, MTCreditos.class));
			return true;
		case R.id.MnuOpc2:
			startActivity(new Intent(this, MTWin.class));
			return true;
		case R.id.MnuOpc3:
			startActivity(new Intent(this, MTInfo.class));
			return true;
		case R.id.MnuOpc4:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the receiver no longer gets answers once
		// the activity is gone.
		unregisterReceiver(intentReceiver);
	}
}
