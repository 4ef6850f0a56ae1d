/*
 * Shows the user's own code, lets them share it, and lets them enter someone else's code, with all
 * server traffic handled by the MTConsulta service. onCreate registers a receiver for three reply
 * actions and then starts service requests for whatever prefs lack: a code when "cod" is empty,
 * and the used-code status when "codusado" is "-". Replies come back as broadcasts whose "CADENA"
 * extra the receiver saves into prefs and reflects in the views. The back button and btnVi both
 * open MTActivity and finish this screen.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MTWin extends Activity {
	SharedPreferences prefs;
	Button btnSCod;
	TextView txtCod2;
	EditText txtIntCod;
	TextView txtCodEnv;
	LinearLayout llCode;
	Button btnIntCod;
	Button btnVi;
	IntentFilter intentFilter;
	private AdView adView;

	/**
	 * This is the return path for every service request made here. Each reply carries its value in
	 * "CADENA", and the handlers write it to prefs, which onCreate sets before registering.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			 // Saves and shows the code returned for petic_cod. Once it is stored, later launches
			 // skip that request.
			 if (intent.getAction().equals("PETICION_COD")) {
				 SharedPreferences.Editor editor = prefs.edit();
				 editor.putString("cod",
				 intent.getExtras().getString("CADENA"));
				 editor.commit();
				 txtCod2.setText(prefs.getString("cod", ""));

			 }
			 // A reply of "-" means no code has been entered yet, so the entry row is shown. Any
			 // other value is saved, so the next launch skips this request.
			 if (intent.getAction().equals("PETICION_COD_USADO")) {
				 SharedPreferences.Editor editor = prefs.edit();
				 editor.putString("codusado",
				 intent.getExtras().getString("CADENA"));
				 editor.commit();
				 if (intent.getExtras().getString("CADENA").equals("-"))
				 llCode.setVisibility(View.VISIBLE);

			 }
			 // Reply to envia_codou. "-" means the entered code was rejected and shows the error
			 // text. Otherwise the value is saved as the used code. txtCodEnv becomes visible in
			 // both cases.
			 if (intent.getAction().equals("USAR_CODIGO")) {
				 txtCodEnv.setVisibility(View.VISIBLE);
				 if (intent.getExtras().getString("CADENA").equals("-"))
				 txtCodEnv.setText(getApplication().getResources().getText(
							R.string.codnovalido));
				 else {
				 SharedPreferences.Editor editor = prefs.edit();
				 editor.putString("codusado",
				 intent.getExtras().getString("CADENA"));
				 editor.commit();
				 }

			 }
		
	}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.winm);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The banner is created and loaded only when the "enablesound" preference is the string
		// "true". Otherwise adView stays null.
		if (prefs.getString("enablesound", "").equals("true"))
		{
		this.adView = new AdView(this, AdSize.BANNER,
				"YOUR_AD_UNIT_ID");
		LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
		layoutad.addView(this.adView);
		AdRequest request=new AdRequest();
		request.addTestDevice("YOUR_TEST_DEVICE_ID");
		this.adView.loadAd(request);
		}

		// referencia a los objetos

		txtCod2 = (TextView) findViewById(R.id.txtCod2);
		txtIntCod = (EditText) findViewById(R.id.txtIntCod);
		btnIntCod = (Button) findViewById(R.id.btnIntCod);
		llCode = (LinearLayout) findViewById(R.id.llCode);
		txtCodEnv = (TextView) findViewById(R.id.txtCodEnv);
		btnSCod = (Button) findViewById(R.id.btnSCod); 
		// si recibes un intent llama al broadcastreceiver
		// especificamos cual es para registrarlo!
		// y posteriormente registramos el broadcastreceiver
		intentFilter = new IntentFilter();
		intentFilter.addAction("PETICION_COD");
		intentFilter.addAction("PETICION_COD_USADO");
		intentFilter.addAction("USAR_CODIGO");

		// From Android 13 the receiver is registered as not exported, so other apps cannot deliver
		// these actions. Registering before the startService calls below means early replies are
		// not lost.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(intentReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(intentReceiver, intentFilter);

		btnSCod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// compartir el codigo de usuario

				Intent sharingIntent = new Intent(
						Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// If "cod" holds ABC, the text is txtenvcod1 + "ABC" + " \r " + txtsharecod2. If
				// no code has arrived yet, the middle part is empty.
				String shareBody = getApplication().getResources().getString(
						R.string.txtenvcod1)
						+ prefs.getString("cod", "")
						+ " \r "
						+ getApplication().getResources().getString(
								R.string.txtsharecod2);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
						"VideoGames Trivia");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						shareBody);
				startActivity(Intent.createChooser(sharingIntent,
						"Share via"));

			}
		});
		
		btnVi = (Button) findViewById(R.id.btnVi);
		btnVi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishing after the start keeps this screen off the back stack, the same as
				// onBackPressed.
				Intent intent = new Intent(MTWin.this, MTActivity.class);
				startActivity(intent);
				finish();
				}});

		// Sends the typed text, which may be empty, with server and iduser from prefs. The row is
		// hidden at once, and the USAR_CODIGO reply later shows the outcome.
		btnIntCod.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// envio del codigo de usuario
				// Creamos el Intent
				Intent miintent = new Intent(
						getBaseContext(), MTConsulta.class); // Crea un intent
				// Le pasamos parametros al Intent
				miintent.putExtra("tipo", "envia_codou");

				miintent.putExtra("server", prefs.getString("server", ""));
				miintent.putExtra("iduser", prefs.getString("iduser", ""));
				miintent.putExtra("cod", txtIntCod.getText().toString());

				// Iniciamos el Servicio
				startService(miintent);
				// ocultamos el ingreso del codigo
				llCode.setVisibility(View.GONE);

			}
		});

		// llamamos al servicio
		if (prefs.getString("cod", "").equals("")) {
			// Creamos el Intent
			Intent miintent = new Intent(getBaseContext(), MTConsulta.class); // Crea un intent
			// Le pasamos parametros al Intent
			miintent.putExtra("tipo", "petic_cod");

			// This request runs only when no code is stored, because the default "" matches the
			// empty check.
			miintent.putExtra("server", prefs.getString("server", ""));
			miintent.putExtra("iduser", prefs.getString("iduser", ""));

			// Iniciamos el Servicio
			startService(miintent);
		} else
			txtCod2.setText(prefs.getString("cod", ""));

		// preguntamos o llamamos al servicio para actualizar codigo usado

		if (prefs.getString("codusado", "-").equals("-")) {
			// Creamos el Intent
			Intent miintent = new Intent(getBaseContext(), MTConsulta.class); // Crea un intent
			// Le pasamos parametros al Intent
			miintent.putExtra("tipo", "petic_cod_usado");

			// The "-" default makes a missing "codusado" trigger the request too. Otherwise the
			// stored code is simply shown again.
			miintent.putExtra("server", prefs.getString("server", ""));
			miintent.putExtra("iduser", prefs.getString("iduser", ""));

			// Iniciamos el Servicio
			startService(miintent);
		} else
			txtCod2.setText(prefs.getString("cod", ""));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. After this, replies from the service no longer
		// reach this screen.
		unregisterReceiver(intentReceiver);

	}

	@Override
	public void onBackPressed() {
        // Back always opens MTActivity instead of returning to whatever came before.
        Intent intent = new Intent(this, MTActivity.class);
        startActivity(intent);
        finish();
	}
}
