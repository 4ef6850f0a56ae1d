/*
 * Shows the end-of-game screen. It reads the "ptos", "idmp" and "tiporeto" extras, plays applause
 * when music is enabled, and shows the points. A non-empty "idmp" hides the send button and shows
 * a button to MTMPResult; a non-empty "tiporeto" relabels the send button so it opens MTRetar.
 * Both cases take 10 from the "timeout" preference. Otherwise the send button hands the points to
 * MTConsulta. It is disabled on "facil" difficulty or when offline. Each navigation button uses a
 * flag so only its first tap acts.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MTResult extends Activity {
	private AdView adView;
	String puntos;
	TextView txtfpuntos;
	TextView txtPartfin;
	SharedPreferences prefs;
	TextView txtEnvFac;
	Typeface face;
	Button btnContse;
	Context esto;
	MediaPlayer mPlayer;
	ImageView logoimg;
	Button btnEnviarptos;
	Button btnCompartir;
	Button btnMPResult;
	String idmp;
	String tiporeto;
	/**
	 * These flags are set on a button's first tap so later taps return early and cannot start a
	 * second activity or send the points twice.
	 */
	Boolean pulsaEnviar;
	Boolean pulsaResult;
	Boolean pulsaContinuar;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.result);
	    pulsaContinuar = false;
	    pulsaEnviar = false;
	    pulsaResult = false;
	    esto = this;
	    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    if (prefs.getString("enablesound", "").equals("true")) { // Banner
		    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		    LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		    layout.addView(adView);
	    	AdRequest request = new AdRequest();
	    	request.addTestDevice("YOUR_TEST_DEVICE_ID");
	    	adView.loadAd(request);
	    }	    
	    face = Typeface.createFromAsset(getAssets(), "ghoulfriaoe.ttf");
		btnEnviarptos = (Button)findViewById(R.id.btnEnviarptos);
		txtEnvFac = (TextView)findViewById(R.id.txtEnvFac);
		btnMPResult = (Button)findViewById(R.id.btnMPResult);
	    Bundle extras = getIntent().getExtras();
	    puntos = extras.getString("ptos");
	    idmp = extras.getString("idmp");
	    tiporeto = extras.getString("tiporeto");
	    logoimg = (ImageView) findViewById(R.id.logoimg);
	    // With the default "si", applause plays unless the "musica" preference holds another
	    // value.
	    if (prefs.getString("musica", "si").equals("si")) {
		    mPlayer = MediaPlayer.create(MTResult.this, R.raw.applause);
		    mPlayer.start();
		    mPlayer.setLooping(false);	    	
	    }
	    btnMPResult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pulsaResult) { return; }
				pulsaResult=true;
		    	Intent intent1 = new Intent(MTResult.this, MTMPResult.class);
		    	intent1.putExtra("idmp", String.valueOf(idmp));
		    	startActivity(intent1);
		    	finish();
			}
		});
	    
	    String dificultad = prefs.getString("dificultad", "facil");
	    // A missing "idmp" is turned into "" so the equals checks below can run.
	    if (idmp == null) { idmp=""; }
	    if (!idmp.equals("")) {
	    	btnEnviarptos.setVisibility(View.GONE);
	    	txtEnvFac.setVisibility(View.VISIBLE);
	    	txtEnvFac.setText(getApplication().getResources().getString(R.string.envioptos));
	    	btnMPResult.setVisibility(View.VISIBLE);
		 	findViewById(R.id.llCreditos).setVisibility(View.VISIBLE);
		 	txtCreditos = (TextView) findViewById(R.id.txtCreditos); 
		 	txtCreditos.setTypeface(face);
		 	// Credits are kept in the "timeout" preference, and each such result costs 10: a
		 	// stored 25 becomes 15, and no stored value becomes -10.
		 	int creditos = prefs.getInt("timeout", 0);
		 	creditos = creditos - 10;
		 	prefs.edit().putInt("timeout", creditos).commit();
		 	txtCreditos.setText(esto.getResources().getString(R.string.creditosgastados) + " 10");
	    } 
	    // An ordinary result (no "tiporeto") on "facil" difficulty cannot be sent; txtEnvFac is
	    // shown with the text from the layout.
	    if (dificultad.equals("facil") && tiporeto.equals("")) {
	    	btnEnviarptos.setEnabled(false);
	    	txtEnvFac.setVisibility(View.VISIBLE);			
	    }
	    // For a challenge result, the send button is relabelled and leads to MTRetar instead of
	    // submitting points.
	    if (!tiporeto.equals("")) {
	    	btnEnviarptos.setText(getApplication().getResources().getText(R.string.resultadoreto));
	    	txtEnvFac.setVisibility(View.VISIBLE);
	    	txtEnvFac.setText(getApplication().getResources().getText(R.string.resultadoretod));
		 	findViewById(R.id.llCreditos).setVisibility(View.VISIBLE);
		 	txtCreditos = (TextView) findViewById(R.id.txtCreditos); 
		 	txtCreditos.setTypeface(face);
		 	int creditos = prefs.getInt("timeout", 0);
		 	creditos = creditos - 10;
		 	prefs.edit().putInt("timeout", creditos).commit();
		 	txtCreditos.setText(esto.getResources().getString(R.string.creditosgastados) + " 10");
	    }
	    // Having no network disables sending whatever the cases above chose. This is checked only
	    // once, when the screen is created.
	    if (!isOnline()) { btnEnviarptos.setEnabled(false); }
	    
	    btnEnviarptos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pulsaEnviar) { return; }
				pulsaEnviar=true;	
				if (!tiporeto.equals("")) {
			    	Intent intent1 = new Intent(MTResult.this, MTRetar.class);
			    	startActivity(intent1);
			    	finish();					
				} else {
					// The points go to MTConsulta as a service request, and the screen moves to
					// MTActivity at once without waiting for any reply.
					tostada(getApplication().getResources().getString(R.string.ptosenv));
					Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
					miintent.putExtra("tipo", "envio_ptos");
					miintent.putExtra("server", prefs.getString("server", ""));
					miintent.putExtra("iduser", prefs.getString("iduser", ""));
					miintent.putExtra("puntos", puntos);
					startService(miintent);
					Intent intent1 = new Intent(MTResult.this, MTActivity.class);
					startActivity(intent1);
					finish();
				}
			}
		});
	    txtfpuntos = (TextView) findViewById(R.id.txtfpuntos);
	    txtfpuntos.setTypeface(face);
	    txtPartfin = (TextView) findViewById(R.id.txtPartfin);
	    txtPartfin.setTypeface(face);
		txtfpuntos.setText(getApplicationContext().getResources().getString(R.string.puntos) + ": " + puntos);
		btnContse = (Button) findViewById(R.id.btnContse);
		btnContse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pulsaContinuar) { return; }
				pulsaContinuar=true;				
		    	Intent intent1 = new Intent(MTResult.this, MTActivity.class);
		    	startActivity(intent1);
		    	finish();
			}
		});
		btnCompartir = (Button) findViewById(R.id.btnCompartir);
		// The null check lets layouts without a share button work.
		if (btnCompartir != null) {
			btnCompartir.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The shared text is built as textofb, the points, the "puntos" label, a line
					// break, and then txtsharecod2.
					String shareBody = getApplication().getResources().getString(R.string.textofb) + " " + puntos + " " + getApplication().getResources().getString(R.string.puntos) + " \r " + getApplication().getResources().getString(R.string.txtsharecod2);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getResources().getString(R.string.app_name));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}
			});
		}
	}
	TextView txtCreditos;
	@Override
	public void onBackPressed() {
    	Intent intent1 = new Intent(MTResult.this, MTActivity.class);
    	startActivity(intent1);
    	finish();		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The applause player is made only while music is on.
		if (mPlayer != null) { mPlayer.release(); }
	}
	public void tostada(String msg) {
		Toast toast1 = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast1.show();
	}
    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }	
}
