/*
 * Runs one timed multiple-choice quiz game, taking its questions from the MTConsulta service and
 * ending in MTResult with the final score. onCreate sets the miss limit and seconds per question
 * from difficulty, multiplayer or challenge extras, then requests the first question and starts a
 * one-second clock. Each question arrives as a "PETICION_PREGUNTA" broadcast and is shown by
 * muestradatos, which at once requests the next one. The flags animterminada, datosrecibidos and
 * fotocargada hand control between the receiver, the clock and the answer animation. A question is
 * shown only when it has arrived and the previous answer's animation has ended, whichever happens
 * last.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MTSpiel extends Activity{
	ImageView logoimg;
	TextView txtRes,mensajes;
	TextView txtPregunta,txtPregunta2,txttime;
	SharedPreferences prefs;
	TextView txtPuntos;
	Button resp1,resp2,resp3,resp4,imgnext;
	Button imgtip;
	ImageView imgciudad,imgcres,imgpremio;
	/**
	 * limitefallos is the number of misses that ends the game and tiempomax the seconds per
	 * question. mpf, mpt and mpp come from multiplayer extras as miss limit, seconds and question
	 * cap. A challenge also sets mpp as its question cap.
	 */
	int limitefallos,mpf,mpj,mpp,mpt;
	/**
	 * fallos counts misses, puntos the score and numpreg the questions taken. tiempo is the live
	 * countdown and premio the bonus on offer (1 to 8, 0 for none). premio6 is the stock of
	 * forgiven wrong answers and tipvisible the clock ticks left before the tip fades out.
	 */
	int fallos,puntos,numpreg,tiempo,premio,premio6,tipvisible;
	int tiempomax,tipopreg_actual,tipopreg;
	int tipo9,tipo13,tipo14,tipo15,tipo19;
	/**
	 * animterminada means the answer animation has ended, datosrecibidos that the next question is
	 * waiting and fotocargada that a question is on screen with the clock running. tienepremio
	 * means the current question offers a bonus and acertadopremio that it was won, so bonus 1 or
	 * 2 applies to the next question. premio8 adds 10 points per correct answer until another
	 * bonus is offered.
	 */
	boolean animterminada,datosrecibidos,tienepremio,fotocargada,premio8,acertadopremio;
	LinearLayout llPreg;
	/**
	 * actualcorrecta holds the correct answer after poneMayuscula, so it compares equal to the
	 * button text set the same way.
	 */
	String actualcorrecta="",dificultad,tiporeto,idreto,idmp;
	Animation anim_trans1,anim_trans2,anim_alfa1,anim_alfa2,anim_ptos,anim_pulsa;
	/**
	 * After splitting on ';', index 0 is the question subject, 1 the correct answer, 2 to 4 the
	 * wrong answers and 5 a hint for question types 4 to 6.
	 */
	String[] datos;
	private Timer myTimer;
	IntentFilter intentFilter;
	protected PowerManager.WakeLock mWakeLock;
	private AdView adView;
	Bitmap mibm;
	Typeface face;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spiel);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The ad banner is added only when the "enablesound" preference is the string "true".
		if (prefs.getString("enablesound","").equals("true")){		
			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
			// Add the adView to it
			layoutad.addView(adView);
			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			request.addTestDevice("YOUR_TEST_DEVICE_ID");			
			adView.loadAd(request);}
		idmp = "";
		mpj = 0;
		mpf = 0;
		mpt = 0;
		mpp = 0;
	    Bundle extras = getIntent().getExtras();
	    if (extras != null){
			if (extras.getString("idmp") != null){
				idmp = extras.getString("idmp");
				// Integer.parseInt throws NumberFormatException if any of these extras is absent
				// or not a number, so a multiplayer launch must pass all three.
				mpf = Integer.parseInt(extras.getString("mpf"));
				mpt = Integer.parseInt(extras.getString("mpt"));
				mpp = Integer.parseInt(extras.getString("mpp"));
			}}
		animterminada = true;
		datosrecibidos = false;
		fotocargada = false;
		tienepremio = false;
		acertadopremio = false;
		premio6 = 0;
		premio8 = false;
		tipo9 = 0;
		tipo13 = 0;
		tipo14 = 0;
		tipo15 = 0;
		tipo19 = 0;
		intentFilter = new IntentFilter();
		intentFilter.addAction("PETICION_PREGUNTA");
		registerReceiver(intentReceiver, intentFilter);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		// A non-reference-counted lock is freed by one release however often it was acquired. The
		// acquire here and the one in onResume are therefore both undone by the single release in
		// onPause.
		mWakeLock.setReferenceCounted(false);
		// Held while the game is on screen so the screen does not sleep during a timed question.
		mWakeLock.acquire();										 	
		face=Typeface.createFromAsset(getAssets(), "ghoulfriaoe.ttf");	
		logoimg = (ImageView) findViewById(R.id.logoimg);
		puntos = 0;
		fallos = 0;
		numpreg = 0;
		// The levels give facil 10 misses and 50 s, normal 7 and 25 s, dificil 5 and 15 s. Any
		// other stored value leaves both limits at 0.
		dificultad = prefs.getString("dificultad", "facil");
		if (dificultad.equals("facil")){
			limitefallos = 10;
			tiempomax = 50;
		}			
		if (dificultad.equals("normal")){
			limitefallos = 7;
			tiempomax = 25;
		}			
		if (dificultad.equals("dificil")){
			limitefallos = 5;
			tiempomax = 15;
		}
		// Multiplayer limits replace the difficulty table, and challenge levels below are applied
		// later, so they override both.
		if (!idmp.equals("")){
			limitefallos = mpf;
			tiempomax = mpt;			
		}
		tiporeto = ""; idreto="";
	    if (extras != null){
		    if (extras.getString("tiporeto") != null){
		    	tiporeto = extras.getString("tiporeto");
		    	idreto = extras.getString("idreto");
				// Forcing "normal" only removes the +2 dificil bonus in pulsaboton. Question
				// requests still send the stored preference.
				dificultad = "normal";		        	
		    }else{
		    	tiporeto = "";
		    	idreto = "";
		    }
	    }
	    depura("tiporeto: "+tiporeto);
	    // For example, challenge "2" allows 5 misses at 30 s each and caps the game at mpp = 20.
	    if (tiporeto.equals("1")){
			limitefallos = 7;
			tiempomax = 60;
			mpp = 10;
		}
	    if (tiporeto.equals("2")){
			limitefallos = 5;
			tiempomax = 30;
			mpp = 20;
	    }
	    if (tiporeto.equals("3")){
			limitefallos = 3;
			tiempomax = 15;
			mpp = 30;
	    }	    
		tiempo = tiempomax;
		premio = 0;
		tipvisible = 0;
		mensajes = (TextView) findViewById(R.id.mensajes);
		mensajes.setTypeface(face);
		txtRes = (TextView) findViewById(R.id.txtRes);
		txtRes.setTypeface(face);
		txttime = (TextView) findViewById(R.id.txttime);
		txttime.setTypeface(face);
		txttime.setText(String.valueOf(tiempo));
		imgciudad = (ImageView) findViewById(R.id.imgciudad);
		imgcres = (ImageView) findViewById(R.id.imgcres);
		txtPregunta = (TextView) findViewById(R.id.txtPregunta);    
		txtPregunta2 = (TextView) findViewById(R.id.txtPregunta2);   
		llPreg = (LinearLayout) findViewById(R.id.llPreg);
		imgtip = (Button) findViewById(R.id.imgtip);
		imgnext = (Button) findViewById(R.id.imgnext);
		imgnext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Skipping resets the clock. The next question is shown if it has already
				// arrived. Otherwise the clock stops and the receiver shows it when it arrives.
				tiempo = tiempomax;
				habilitarBotones(false);
				imgnext.setVisibility(View.GONE);
				if (datosrecibidos){
					muestradatos();
				}else{
					fotocargada = false;
					animterminada = true;
				}
			}
		});		
		imgpremio = (ImageView) findViewById(R.id.imgpremio);
		imgpremio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imgtip.setVisibility(View.VISIBLE);
				tipvisible = 3;
				anim_trans2.reset();
				imgtip.startAnimation(anim_trans2);
			}
		});		
	    // Shows "0/limit" for misses, which is why it must run after limitefallos is final.
	    muestraMensajes();
		anim_trans1 = AnimationUtils.loadAnimation(this, R.anim.trans1);
		anim_alfa1 = AnimationUtils.loadAnimation(this, R.anim.alfa1);
		anim_trans2 = AnimationUtils.loadAnimation(this, R.anim.trans2);
		anim_alfa2 = AnimationUtils.loadAnimation(this, R.anim.alfa2);
		anim_ptos = AnimationUtils.loadAnimation(this, R.anim.animptos);
		anim_pulsa = AnimationUtils.loadAnimation(this, R.anim.pulsa);
		// The end of this animation on the answered button is where one question hands over to the
		// next. It stops the clock, then ends the game or shows the waiting question. If none has
		// arrived, recibe shows it later because animterminada is now true.
		anim_pulsa.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				animterminada = true;
				fotocargada = false;
				imgpremio.setVisibility(View.GONE);
				if (fallos >= limitefallos){
					gover();
				}else{		
					if (datosrecibidos){muestradatos();}
				}							
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}			
		});		
		anim_ptos.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				txtPuntos.setVisibility(View.INVISIBLE);				
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}			
		});
		
	    txtPuntos = (TextView) findViewById(R.id.txtPuntos);
	    txtPuntos.setTypeface(face);
	    if (txtPuntos != null){txtPuntos.setTypeface(face);}
		
		resp1 = (Button) findViewById(R.id.resp1);
		resp1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pulsaboton(v);}
		});
		resp2 = (Button) findViewById(R.id.resp2);
		resp2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pulsaboton(v);}
		});
		resp3 = (Button) findViewById(R.id.resp3);
		resp3.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pulsaboton(v);}
		});
		resp4 = (Button) findViewById(R.id.resp4);
		resp4.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				pulsaboton(v);}
		});
		// Buttons stay disabled until the first question is displayed.
		habilitarBotones(false);
		
		// The first request sends primera "si" and tipopregant 0. Later requests come from
		// muestradatos with the type just shown.
		Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
	    miintent.putExtra("tipo","petic_pregunta");
	    miintent.putExtra("pais",prefs.getString("pais",Locale.getDefault().getDisplayCountry()));
	    miintent.putExtra("server",prefs.getString("server",""));
	    miintent.putExtra("iduser",prefs.getString("iduser",""));
	    miintent.putExtra("primera","si");
	    miintent.putExtra("tipopregant",0);
	    miintent.putExtra("dificultad", prefs.getString("dificultad", "facil"));
	    miintent.putExtra("pack01",prefs.getString("pack01",""));
	    miintent.putExtra("pack02",prefs.getString("pack02",""));
	    miintent.putExtra("pack03",prefs.getString("pack03",""));
	    miintent.putExtra("pack04",prefs.getString("pack04",""));
	    miintent.putExtra("pack05",prefs.getString("pack05",""));
	    miintent.putExtra("pack06",prefs.getString("pack06",""));
	    miintent.putExtra("pack07",prefs.getString("pack07",""));
	    miintent.putExtra("pack08",prefs.getString("pack08",""));
	    startService(miintent);
	    
		myTimer = new Timer();
		// The timer fires at once and then every 1000 ms on its own thread.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {                
				TimerMethod();
			}}, 0, 1000);		
	}
	
	/**
	 * Posts the tick to the UI thread, so counters and flags change only on the thread that also
	 * runs clicks, animation callbacks and the receiver.
	 */
	private void TimerMethod(){
	    runOnUiThread(Timer_Tick);
	}
	/**
	 * While a question is shown, each tick counts tiempo down and displays it. Reaching 0 counts a
	 * miss, marks the right answer and sets tiempo to -1. The next tick takes it to -2 and hands
	 * over to the next question or game over. With tiempomax 15, the display runs 14 down to 0,
	 * then the reset comes one second later, leaving the answer visible for that second.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run(){
			// The tip set to 3 ticks fades out after three seconds.
			if (tipvisible > 0){
				tipvisible --;
				if (tipvisible <= 0){
					anim_alfa2.reset();
					imgtip.startAnimation(anim_alfa2);
				}}
			if (fotocargada){
				tiempo--;
				if (tiempo <= -1){
					imgpremio.setVisibility(View.GONE);
					tienepremio = false;
					acertadopremio = false;
					premio = 0;
					// Resetting before muestradatos matters because muestradatos sets fotocargada
					// true again and leaves tiempo as it is.
					tiempo = tiempomax;	
					fotocargada = false;
					if (fallos >= limitefallos){
						gover();
					}else{						
						if (datosrecibidos){muestradatos();}
					}
				}				
				txttime.setText(String.valueOf(tiempo));
				if (tiempo == 0){
					habilitarBotones(false);
					correctoVerde();
					fallos++;
					muestraMensajes();
					tiempo= -1;
				}				
			}
		}};
		
		/**
		 * Besides enabling or disabling, this resets all four backgrounds to boton1. Any red or
		 * green marking must come after the call.
		 */
		private void habilitarBotones(boolean habilita){
			resp1.setEnabled(habilita);
			resp2.setEnabled(habilita);
			resp3.setEnabled(habilita);
			resp4.setEnabled(habilita);		
			resp1.setBackgroundResource(R.drawable.boton1);
			resp2.setBackgroundResource(R.drawable.boton1);
			resp3.setBackgroundResource(R.drawable.boton1);
			resp4.setBackgroundResource(R.drawable.boton1);		
		}
		/**
		 * Reacquires the screen lock that onPause released.
		 */
		protected void onResume(){
			super.onResume();
			mWakeLock.acquire();
		}
		protected void onPause(){
			super.onPause();
			mWakeLock.release();
		}
		protected void onDestroy(){
			super.onDestroy();
			myTimer.cancel();
			mWakeLock.release();
			// Unregistering is wrapped in a try because unregisterReceiver throws
			// IllegalArgumentException for a receiver that is not registered.
			try{unregisterReceiver(intentReceiver);}catch (Exception e) {}
		}
		/**
		 * Receives each question from MTConsulta. "nocon" only shows the no-connection message.
		 * Types 2 to 8 are text questions. Types 1 and 9 also carry a drawable resource id in
		 * "mibm", decoded into the picture shown.
		 */
		private BroadcastReceiver intentReceiver = new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context context, Intent intent){
				depura("ACTION",intent.getAction());
		        depura("RECIBIDO",intent.getExtras().getString("CADENA"));
		        if (intent.getAction().equals("PETICION_PREGUNTA")){	
		        	if (intent.getExtras().getString("CADENA").equals("nocon")){
		        		mensajes.setText(getApplication().getResources().getString(R.string.nocon));		        		
		        	}else{
				        datosrecibidos = true;
				        tipopreg = intent.getExtras().getInt("tipopreg");
				        depura("tipopreg:: "+tipopreg);
				        // Another tipopreg value sets datosrecibidos but leaves datos holding the
				        // previous question.
				        if (tipopreg >= 2 && tipopreg <= 8){
				        	recibe(intent.getExtras().getString("CADENA"));
				        }
				        if (tipopreg == 1 || tipopreg == 9){
				        	depura("tipo1");
				        	int idbm = intent.getExtras().getInt("mibm");
				        	mibm =BitmapFactory.decodeResource(getApplication().getResources(), idbm);
				        	recibe(intent.getExtras().getString("CADENA"));
				        }
		        	}		        	
		        }
		    }
		};
		
		/**
		 * Stores the split fields and shows them now only if the previous answer animation has
		 * ended. Otherwise the anim_pulsa end, the timeout tick or the skip button displays them
		 * later.
		 */
		public void recibe(String cad){
				depura("(recibe)","-"+cad);
				datos = cad.split(";");				
				if (animterminada){muestradatos();}
		}
		/**
		 * Shows the stored question, puts the correct answer on a random button, applies a won
		 * bonus 1 or 2, may offer a new bonus and requests the next question. Skipped, timed-out
		 * and answered questions all pass through here, so numpreg counts every question taken.
		 */
		public void muestradatos(){
			fotocargada = true;
			depura("muestradatos","-"+tipopreg);		
			numpreg++;
			depura("numpreg: "+numpreg);
			// With mpp 10, the first nine calls show questions and the tenth ends the game. mpp 0
			// means no cap.
			if (mpp > 0 && numpreg >= mpp){
				gover();}
			else{
				llPreg.setVisibility(View.VISIBLE);
				txtPregunta2.setVisibility(View.VISIBLE);
				tipopreg_actual = tipopreg;		
				txtPregunta.setTextSize(30);
				txtPregunta2.setText(" ");
				// Picture questions hide the text rows and fade in the bitmap. With mibm null, the
				// text rows stay visible, showing the previous question text.
				if (tipopreg == 1 && mibm != null){
					llPreg.setVisibility(View.GONE);
					txtPregunta.setVisibility(View.GONE);
					txtPregunta2.setVisibility(View.GONE);
					imgcres.setImageBitmap(null);					
					imgciudad.setImageBitmap(mibm);
					anim_alfa1.reset();
					imgciudad.startAnimation(anim_alfa1);
				}										
				if (tipopreg == 2){
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(null);
					txtPregunta.setVisibility(View.VISIBLE);
					txtPregunta.setText(getApplicationContext().getResources().getString(R.string.pregunta2)+" "+datos[0]+"?");
				}
				if (tipopreg == 3){
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(null);
					txtPregunta.setVisibility(View.VISIBLE);
					txtPregunta.setText(getApplicationContext().getResources().getString(R.string.pregunta3)+" "+datos[0]+"?");
				}
				if (tipopreg == 4){
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(null);
					txtPregunta.setVisibility(View.VISIBLE);
					txtPregunta.setText(getApplicationContext().getResources().getString(R.string.pregunta4)+" "+datos[0]+"?");
					// Reads the stored preference rather than dificultad, so the hint still shows
					// in a challenge when the preference is facil.
					if (prefs.getString("dificultad", "facil").equals("facil")){
						txtPregunta2.setText("("+datos[5]+")");}
				}
				if (tipopreg == 5){
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(null);
					txtPregunta.setVisibility(View.VISIBLE);
					txtPregunta.setText(getApplicationContext().getResources().getString(R.string.pregunta5)+" "+datos[0]+"?");
					if (prefs.getString("dificultad", "facil").equals("facil")){
						txtPregunta2.setText("("+datos[5]+")");}
				}
				if (tipopreg == 6){
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(null);
					txtPregunta.setVisibility(View.VISIBLE);
					txtPregunta.setText(getApplicationContext().getResources().getString(R.string.pregunta6)+" "+datos[0]+"?");
					if (prefs.getString("dificultad", "facil").equals("facil")){
						txtPregunta2.setText("("+datos[5]+")");}
				}
				if (tipopreg == 7){
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(null);
					txtPregunta.setVisibility(View.VISIBLE);
					txtPregunta.setText(getApplicationContext().getResources().getString(R.string.pregunta7)+" "+datos[0]+"?");
				}
				if (tipopreg == 8){
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(null);
					txtPregunta.setVisibility(View.VISIBLE);
					txtPregunta.setText(getApplicationContext().getResources().getString(R.string.pregunta7)+" "+datos[0]+"?");
				}
				if (tipopreg == 9 && mibm != null){
					llPreg.setVisibility(View.GONE);
					txtPregunta.setVisibility(View.GONE);
					txtPregunta2.setVisibility(View.GONE);					
					imgcres.setImageBitmap(null);
					imgciudad.setImageBitmap(mibm);
					anim_alfa1.reset();
					imgciudad.startAnimation(anim_alfa1);													
				}
				// Enabling first matters because it resets every background. The bonus marks set
				// in the switch would be wiped by a later call.
				habilitarBotones(true);	
				txtRes.setText("");	
				actualcorrecta = poneMayuscula(datos[1].trim());							
				// Each case swaps datos[1] with the answer that belongs on the chosen button. For
				// poscorrecta 3, datos[1] goes to resp3 and datos[3] to resp1.
				int poscorrecta = aleatorio( 1, 4);					
				switch (poscorrecta){			
				case 1:
					resp1.setText(poneMayuscula(datos[1].trim()));
					resp2.setText(poneMayuscula(datos[2].trim()));
					resp3.setText(poneMayuscula(datos[3].trim()));
					resp4.setText(poneMayuscula(datos[4].trim()));
					// A won bonus 1 greys out one wrong answer and bonus 2 two of them, always
					// buttons that do not hold the correct answer.
					if (acertadopremio && premio == 1){resp2.setBackgroundResource(R.drawable.boton3);}
					if (acertadopremio && premio == 2){resp3.setBackgroundResource(R.drawable.boton3);resp2.setBackgroundResource(R.drawable.boton3);}
					break;
				case 2:
					resp2.setText(poneMayuscula(datos[1].trim()));
					resp1.setText(poneMayuscula(datos[2].trim()));
					resp3.setText(poneMayuscula(datos[3].trim()));
					resp4.setText(poneMayuscula(datos[4].trim()));
					if (acertadopremio && premio == 1){resp1.setBackgroundResource(R.drawable.boton3);}
					if (acertadopremio && premio == 2){resp3.setBackgroundResource(R.drawable.boton3);resp4.setBackgroundResource(R.drawable.boton3);}					
					break;		
				case 3:
					resp3.setText(poneMayuscula(datos[1].trim()));
					resp2.setText(poneMayuscula(datos[2].trim()));
					resp1.setText(poneMayuscula(datos[3].trim()));
					resp4.setText(poneMayuscula(datos[4].trim()));
					if (acertadopremio && premio == 1){resp4.setBackgroundResource(R.drawable.boton3);}
					if (acertadopremio && premio == 2){resp4.setBackgroundResource(R.drawable.boton3);resp2.setBackgroundResource(R.drawable.boton3);}					
					break;
				case 4:
					resp4.setText(poneMayuscula(datos[1].trim()));
					resp2.setText(poneMayuscula(datos[2].trim()));
					resp3.setText(poneMayuscula(datos[3].trim()));
					resp1.setText(poneMayuscula(datos[4].trim()));
					if (acertadopremio && premio == 1){resp3.setBackgroundResource(R.drawable.boton3);}
					if (acertadopremio && premio == 2){resp3.setBackgroundResource(R.drawable.boton3);resp2.setBackgroundResource(R.drawable.boton3);}					
					break;
				}						
				// The won bonus is used up here, after its marks have been drawn.
				if (acertadopremio){
					premio = 0;
					acertadopremio = false;}
				tienepremio = false;
				// aleatorio(1, 10) is 7 to 10 in four cases out of ten, so about 40% of questions
				// offer a bonus. Its kind is then drawn from 1 to 8.
				if (aleatorio( 1, 10) > 6){
					imgpremio.setVisibility(View.VISIBLE);
					tienepremio = true;
					premio8 = false;
					premio = aleatorio( 1, 8);
					if (premio == 1){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio1));}
					if (premio == 2){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio2));}
					if (premio == 3){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio3));}
					if (premio == 4){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio4));}
					if (premio == 5){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio5));}
					if (premio == 6){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio6));}
					if (premio == 7){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio7));}
					if (premio == 8){imgtip.setText(getApplication().getResources().getString(R.string.tip)+"\r\n"+getApplication().getResources().getString(R.string.premio8));}
				}
				// Both flags are cleared before the new request, so datosrecibidos only becomes
				// true for the answer to this request. Showing is blocked until this question's
				// animation ends.
				animterminada = false;
				datosrecibidos = false;
				Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
			    miintent.putExtra("tipo","petic_pregunta");
			    miintent.putExtra("pais",prefs.getString("pais",Locale.getDefault().getDisplayCountry()));
			    miintent.putExtra("server",prefs.getString("server",""));
			    miintent.putExtra("primera","no");
			    miintent.putExtra("tipopregant",tipopreg_actual);
			    miintent.putExtra("dificultad", prefs.getString("dificultad", "facil"));		   
			    miintent.putExtra("pack01",prefs.getString("pack01",""));
			    miintent.putExtra("pack02",prefs.getString("pack02",""));
			    miintent.putExtra("pack03",prefs.getString("pack03",""));
			    miintent.putExtra("pack04",prefs.getString("pack04",""));
			    miintent.putExtra("pack05",prefs.getString("pack05",""));
			    miintent.putExtra("pack06",prefs.getString("pack06",""));
			    miintent.putExtra("pack07",prefs.getString("pack07",""));
			    miintent.putExtra("pack08",prefs.getString("pack08",""));
				startService(miintent);
			}
		}
		/**
		 * Compares the pressed button's text with actualcorrecta. A right answer stops the clock,
		 * applies the offered bonus and scores. A wrong one either spends a forgiven miss or
		 * counts a miss. In both cases the anim_pulsa end then moves the game on.
		 */
		public void pulsaboton(View v){
			Button botonpulsado = (Button) v;
			if (botonpulsado.getText().toString().equals(actualcorrecta)){						
				// The seconds left are kept before tiempo is reset, because challenge and
				// multiplayer games add them to the score.
				int sumatiempo = tiempo;
				tiempo = tiempomax;
				habilitarBotones(false);
				anim_pulsa.reset();
				v.startAnimation(anim_pulsa);
				// Bonus effects: 4 allows one more miss, 3 gives the next question 30 extra
				// seconds, 6 stores one forgiven wrong answer, 7 shows the skip button and 8
				// starts the +10 bonus. 1, 2 and 5 act through acertadopremio and the score.
				if (premio == 4){
					limitefallos++;
					muestraMensajes();
					premio = 0;}
				if (premio == 3){
					tiempo = tiempomax+30;}
				if (premio == 6){
					premio6 = 1;}
				if (premio == 7){
					imgnext.setVisibility(View.VISIBLE);
				}
				if (premio == 8){
					premio8 = true;
				}
				if (tienepremio){acertadopremio = true;}
				// For example, dificil in multiplayer with 8 seconds left and no bonus gives 10 +
				// 2 + 8 = 20. Bonus 5 in a challenge with 12 seconds left gives 10 + 25 + 12 = 47.
				int sumaptos = 10;
				if (dificultad.equals("dificil")){sumaptos = sumaptos + 2;}
				if (premio8){sumaptos = sumaptos + 10;}
				if (premio == 5){sumaptos = sumaptos + 25;}
				if (!idreto.equals("")){sumaptos = sumaptos + sumatiempo;}
				if (!idmp.equals("")){sumaptos = sumaptos + sumatiempo;}
				puntos = puntos + sumaptos;				
				txtRes.setText(getApplicationContext().getResources().getString(R.string.correcto));
				imgcres.setImageResource(R.drawable.acierto);
				correctoVerde();
				if (sumaptos > 0){
					txtPuntos.setVisibility(View.VISIBLE);
					txtPuntos.setText("+"+sumaptos);
					anim_ptos.reset();
					txtPuntos.startAnimation(anim_ptos);
				}				
			}else{
				// A wrong press forfeits the offered bonus and marks the pressed button red.
				acertadopremio = false;
				premio = 0;
				botonpulsado.setBackgroundResource(R.drawable.boton3);
				// With a forgiven miss in stock, the buttons stay enabled and the clock keeps
				// running, so the player may try again on the same question.
				if (premio6 > 0){
					premio6 = premio6 - 1;
					imgtip.setVisibility(View.VISIBLE);
					imgtip.setText(getApplicationContext().getResources().getString(R.string.premio6desc));
					tipvisible = 3;
					anim_trans2.reset();
					imgtip.startAnimation(anim_trans2);
				}else{
					tiempo = tiempomax;
					habilitarBotones(false);
					anim_pulsa.reset();
					v.startAnimation(anim_pulsa);
					fallos++;
					txtRes.setText(getApplicationContext().getResources().getString(R.string.fallo));
					imgcres.setImageResource(R.drawable.fallo2);
					correctoVerde();
					botonpulsado.setBackgroundResource(R.drawable.boton3);
				}
			}
			muestraMensajes();
		}
		
		/**
		 * Marks green every button whose text equals the correct answer.
		 */
		public void correctoVerde(){
			if (resp1.getText().toString().equals(actualcorrecta)){
				resp1.setBackgroundResource(R.drawable.boton2);}
			if (resp2.getText().toString().equals(actualcorrecta)){
				resp2.setBackgroundResource(R.drawable.boton2);}
			if (resp3.getText().toString().equals(actualcorrecta)){
				resp3.setBackgroundResource(R.drawable.boton2);}
			if (resp4.getText().toString().equals(actualcorrecta)){
				resp4.setBackgroundResource(R.drawable.boton2);}}
		
		/**
		 * Posts one form field, named by the decimal value of que and with an empty value, to
		 * "recibe.php" on the stored server. Protocol and I/O exceptions are ignored.
		 */
		public void postData(int que) {
			    // Create a new HttpClient and Post Header
			    HttpClient httpclient = new DefaultHttpClient();
			    String envia = "";
			    HttpPost httppost = new HttpPost(prefs.getString("server","")+"recibe.php");
			    try {
			        // Add your data
			        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			        nameValuePairs.add(new BasicNameValuePair(String.valueOf(que), envia));
			        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			        // Execute HTTP Post Request
			        httpclient.execute(httppost);			        
			    } catch (ClientProtocolException e) {
			    } catch (IOException e) {
			    }}
		
		/**
		 * Ends the game. For multiplayer it sends the score with "mp_envptos", and for a challenge
		 * with "envia_reto". Both requests go out before MTResult opens and this activity
		 * finishes.
		 */
		public void gover(){
			Intent intent1 = new Intent(this, MTResult.class);
			intent1.putExtra("ptos",String.valueOf(puntos));
			intent1.putExtra("tiporeto",tiporeto);
			intent1.putExtra("idmp",idmp);
			if (!idmp.equals("")){
			    Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
				miintent.putExtra("tipo","mp_envptos");
			    miintent.putExtra("server",prefs.getString("server",""));
			    miintent.putExtra("iduser",prefs.getString("iduser",""));
			    miintent.putExtra("idp",idmp);
			    miintent.putExtra("p",String.valueOf(puntos));
			    startService(miintent);}			
			if (!tiporeto.equals("")){
			    Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
				miintent.putExtra("tipo","envia_reto");
			    miintent.putExtra("server",prefs.getString("server",""));
			    miintent.putExtra("user",prefs.getString("iduser",""));
			    miintent.putExtra("ptos",String.valueOf(puntos));
			    miintent.putExtra("idreto",idreto);
				// The "creareto" extra of the launching intent is passed through unchanged.
				miintent.putExtra("creareto", getIntent().getStringExtra("creareto"));
			    startService(miintent);}
			startActivity(intent1);
			finish();
		}

		// e.g. aleatorio(1, 4) yields 1..4
		public int aleatorio (int min, int max){			
			// min - max - 1 is negative, so the product lies in (-(max - min + 1), 0] and the cast
			// truncates toward zero. For (1, 4), random values give 0, -1, -2 or -3, plus 4 gives
			// 4, 3, 2 or 1, each equally likely.
			return (int)(Math.random()*(min-max-1))+max;
		}
		
		/**
		 * Shows misses as used over allowed, followed by the score, and is called again whenever
		 * either changes.
		 */
		public void muestraMensajes(){
			mensajes.setText(
					getApplicationContext().getResources().getString(R.string.fallos)+": "+fallos+"/"+limitefallos+"       "+
					getApplicationContext().getResources().getString(R.string.puntos)+": "+String.valueOf(puntos));
		}
		
		@Override
		public void onBackPressed() {
		    // Back goes to MTActivity and finishes the game, so no score is submitted.
		    Intent intent = new Intent(this, MTActivity.class);
			startActivity(intent);
			finish();
		}
		
		public void tostada(String msg) {
			Toast toast1 = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			toast1.show();} 
		
		/**
		 * Uppercases only the first character. An empty string makes substring(0, 1) throw
		 * StringIndexOutOfBoundsException.
		 */
		public String poneMayuscula(String nombre){
			nombre = nombre.substring(0,1).toUpperCase() + nombre.substring(1, nombre.length());
			return nombre;}

		/**
		 * Both overloads have empty bodies, so the calls throughout the class have no effect.
		 */
		public void depura(String que){
		}
		public void depura(String que,String que2){
		}			
}
