/*
 * Runs the screen shown before a game: it plays one of three looping tracks, can show a banner ad,
 * and lets the player pick a difficulty and buy or toggle eight packs before starting MTSpiel. All
 * state lives in the default SharedPreferences. The credit balance is under "timeout" and the
 * difficulty under "dificultad". Each pack has a "packNNbuyed" flag for ownership and a "packNN"
 * flag for selection, each holding "si" or empty. A confirmed purchase sets both flags, charges
 * through sumarcreditos and then sends a "comprapack" request, so MTConsulta gets a "sumacreditos"
 * intent followed by a "comprapack" intent. Leaving goes forward to MTSpiel or back to MTActivity,
 * finishing this activity each time.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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

public class MTPrevio extends Activity {
	/**
	 * Holds the banner only when onCreate builds one; otherwise it stays null and no method here
	 * reads it afterwards.
	 */
	private AdView adView;
	/**
	 * Default shared preferences, shared by onCreate, every listener and sumarcreditos. Every
	 * write uses commit, so each value is saved synchronously before the next step reads it.
	 */
	SharedPreferences prefs;
	/**
	 * Font for the eight pack buttons and the play button.
	 */
	Typeface face;
	/**
	 * Font for the three difficulty buttons only.
	 */
	Typeface face2;
	ImageView logoimg;
	/**
	 * Assigned in onCreate even when music is off, which is what lets onDestroy stop and release
	 * it without a null check.
	 */
	MediaPlayer mPlayer;
	Button pack01;
	Button pack02;
	Button pack03;
	Button pack04;
	Button pack05;
	Button pack06;
	Button pack07;
	Button pack08;
	Button dif1;
	Button dif2;
	Button dif3;
	Button botplay;
	/**
	 * Price of every pack in credits. The same number is compared with the balance, shown in both
	 * dialogs, charged as sumarcreditos(-precio) and sent as a string extra.
	 */
	int precio=750;
	/**
	 * Checkmark drawable. One instance is placed on several buttons at once: on the right of
	 * selected packs and on the left of the chosen difficulty.
	 */
	Drawable acierto;
	/**
	 * The activity itself, kept so the anonymous listeners, where this means the listener, can
	 * pass it as the AlertDialog context and read resources.
	 */
	Context esto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android refuses window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.previo);
		esto=this;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// aleatorio(1,3) yields only 1, 2 or 3, so one of the three cases always runs and mPlayer
		// is always assigned here.
		switch(aleatorio(1,3)){
		case 1: mPlayer=MediaPlayer.create(this, R.raw.s02); break;
		case 2: mPlayer=MediaPlayer.create(this, R.raw.s03); break;
		case 3: mPlayer=MediaPlayer.create(this, R.raw.s06); break;
		}
		
		// A missing "musica" key reads as "si", so music is on by default. Any other stored value
		// keeps the player created but silent.
		if (prefs.getString("musica", "si").equals("si")){
			mPlayer.start();
			mPlayer.setLooping(true);
		}

		
		// Add the adView
		if (prefs.getString("enablesound","").equals("true")){
		    // The banner is built only when "enablesound" is exactly "true". A missing key reads
		    // as empty, which skips the block and leaves adView null.
		    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		    LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
		    // The banner is added as a child of the adLayout container from the previo layout.
		    layoutad.addView(adView);

		    // Initiate a generic request to load it with an ad
		    AdRequest request = new AdRequest();
		    adView.loadAd(request);
			
		}
		
		// Enable new fonts
		face = Typeface.createFromAsset(getAssets(), "ghoulfriaoe.ttf");
		//Fuente mice
		face2 = Typeface.createFromAsset(getAssets(), "antisoc.ttf");
		
		//img
		acierto = getApplicationContext().getResources().getDrawable(R.drawable.acierto2);
		
		  //Botones dificultad
		  dif1 = (Button) findViewById(R.id.dif1);
		  // Difficulty buttons use face2, unlike the pack and play buttons, which use face.
		  dif2 = (Button) findViewById(R.id.dif2);
		  dif3 = (Button) findViewById(R.id.dif3);   
		  dif1.setTypeface(face2);
		  dif2.setTypeface(face2);
		  dif3.setTypeface(face2);

		  //Botones de los packs
		  pack01 = (Button) findViewById(R.id.pack01);
		  // Each pack button is looked up and then given face. All eight follow this pattern
		  // before any checkmark or listener is set.
		  pack01.setTypeface(face);
		  pack02 = (Button) findViewById(R.id.pack02);
		  pack02.setTypeface(face);
		  pack03 = (Button) findViewById(R.id.pack03);
		  pack03.setTypeface(face);
		  pack04 = (Button) findViewById(R.id.pack04);
		  pack04.setTypeface(face);
		  pack05 = (Button) findViewById(R.id.pack05);
		  pack05.setTypeface(face);
		  pack06 = (Button) findViewById(R.id.pack06);
		  pack06.setTypeface(face);
		  pack07 = (Button) findViewById(R.id.pack07);
		  pack07.setTypeface(face);
		  pack08 = (Button) findViewById(R.id.pack08);
		  pack08.setTypeface(face);		  
		  // At startup a pack gets the right-hand checkmark only from its selection flag "pack01"
		  // being "si". The "pack01buyed" ownership flag is not consulted here.
		  if (prefs.getString("pack01", "").equals("si")){
			  pack01.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  if (prefs.getString("pack02", "").equals("si")){
			  pack02.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  if (prefs.getString("pack03", "").equals("si")){
			  pack03.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  if (prefs.getString("pack04", "").equals("si")){
			  pack04.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  if (prefs.getString("pack05", "").equals("si")){
			  pack05.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  if (prefs.getString("pack06", "").equals("si")){
			  pack06.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  if (prefs.getString("pack07", "").equals("si")){
			  pack07.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  if (prefs.getString("pack08", "").equals("si")){
			  pack08.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
		  }
		  // Each pack listener has three paths. Not owned with too few credits shows an alert that
		  // offers MTCreditos. Not owned with enough credits asks to confirm the purchase. Owned
		  // toggles the selection.
		  pack01.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		// A missing or empty "pack01buyed" means not owned; any non-empty value counts
		    		// as owned.
		    		if (prefs.getString("pack01buyed", "").equals("")){
		    			//No se ha comprado el pack01
		    			//Comprobamos que hay creditos suficientes
			    		int creditos=prefs.getInt("timeout" , 0);
			    		// The comparison is strict, so a balance equal to precio is enough. With
			    		// 750 credits the purchase dialog opens and buying leaves 0. With 749 the
			    		// alert shows 750 needed and 749 held.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            // Opens MTCreditos on top of this screen without finishing it, so
				            // returning lands back here.
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{
			    			//Pedimos confirmacion para comprar el pack01
			    		    new AlertDialog.Builder(esto)
					            .setIcon(android.R.drawable.btn_star)
					            .setTitle(R.string.comprarpack)
					            .setMessage(esto.getResources().getString(R.string.pack01) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
					            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            // Order on confirm: ownership flag, toast, checkmark, selection
					            // flag, charge, then the comprapack request. The balance is not
					            // read again here, so the value read when the pack button was
					            // pressed decided which dialog opened.
					            public void onClick(DialogInterface dialog, int which) {
					            	prefs.edit().putString("pack01buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack01.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									// A newly bought pack is selected at once, matching the
									// checkmark set just above.
									prefs.edit().putString("pack01", "si").commit();
									// Passing a negative amount makes sumarcreditos store balance
									// minus 750, toast "-750" and send its own sumacreditos intent
									// before the comprapack intent below.
									sumarcreditos(-precio);
									// The request carries the pack key, precio as a string, and
									// the stored server and iduser, each read with an empty-string
									// default.
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			miintent.putExtra("pack", "pack01");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}

		    			
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack01", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				// For an owned pack a click flips selection. Empty becomes "si" with
		    				// the checkmark shown; any other value becomes empty with every
		    				// compound drawable cleared.
		    				prefs.edit().putString("pack01", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				// Deselecting stores an empty string rather than removing the key;
		    				// both the startup check and this toggle treat it as not selected.
		    				prefs.edit().putString("pack01", "").commit();
		    			}
		    		}

		        }
		    });
		  // Same three-path flow as pack01, using the pack02 keys and R.string.pack02.
		  pack02.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		// Ownership is read from "pack02buyed"; empty or missing means the purchase
		    		// path runs.
		    		if (prefs.getString("pack02buyed", "").equals("")){
		    			//No se ha comprado el pack02
		    			int creditos=prefs.getInt("timeout" , 0);
			    		// Same strict check against precio as pack01, with no deduction before
			    		// comparing.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{	
		    			    // The confirm message starts with the pack's own title string, then a
		    			    // blank line, then the price text.
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.btn_star)
				            .setTitle(R.string.comprarpack)
				            .setMessage(esto.getResources().getString(R.string.pack02) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
				            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            public void onClick(DialogInterface dialog, int which) {
					            	// The ownership flag is written first, so a second click after
					            	// this runs reaches the toggle branch.
					            	prefs.edit().putString("pack02buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack02.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									prefs.edit().putString("pack02", "si").commit();
									// Charges precio and sends a sumacreditos intent before the
									// comprapack one below.
									sumarcreditos(-precio);
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			// The pack extra uses the same "pack02" prefix as this
			            			// button's preference keys.
			            			miintent.putExtra("pack", "pack02");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack02", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				// Selecting an owned pack shows the mark on the clicked view, cast to
		    				// TextView since Button extends it.
		    				prefs.edit().putString("pack02", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				prefs.edit().putString("pack02", "").commit();
		    			}
		    		}

		        }
		    });
		  // Same flow as pack01, with the pack03 keys and strings.
		  pack03.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		if (prefs.getString("pack03buyed", "").equals("")){
		    			//No se ha comprado el pack03
		    			int creditos=prefs.getInt("timeout" , 0);
			    		// Compared with no deduction; 750 or more opens the confirm dialog.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{		    			
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.btn_star)
				            .setTitle(R.string.comprarpack)
				            .setMessage(esto.getResources().getString(R.string.pack03) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
				            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            public void onClick(DialogInterface dialog, int which) {
					            	// Marks pack03 owned before the charge is made.
					            	prefs.edit().putString("pack03buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack03.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									prefs.edit().putString("pack03", "si").commit();
									// The balance drops by precio through sumarcreditos, which
									// also shows its own toast after the purchase toast.
									sumarcreditos(-precio);
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			// The pack identifier is sent as "pack03".
			            			miintent.putExtra("pack", "pack03");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack03", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				// Toggling on writes "si", which the startup loop reads to show the
		    				// mark next time.
		    				prefs.edit().putString("pack03", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				prefs.edit().putString("pack03", "").commit();
		    			}
		    		}

		        }
		    });
		  // Same flow as pack01, with the pack04 keys and strings.
		  pack04.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		if (prefs.getString("pack04buyed", "").equals("")){
		    			//No se ha comprado el pack04
		    			int creditos=prefs.getInt("timeout" , 0);
			    		// Plain comparison against precio, as for packs 01 to 06.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{		    			
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.btn_star)
				            .setTitle(R.string.comprarpack)
				            .setMessage(esto.getResources().getString(R.string.pack04) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
				            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            public void onClick(DialogInterface dialog, int which) {
					            	// Ownership flag for pack04 is committed first.
					            	prefs.edit().putString("pack04buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack04.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									prefs.edit().putString("pack04", "si").commit();
									// Charges precio; the stored balance may go below zero only if
									// it changed since the check, as nothing here clamps it.
									sumarcreditos(-precio);
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			// The pack identifier is sent as "pack04".
			            			miintent.putExtra("pack", "pack04");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack04", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				prefs.edit().putString("pack04", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				prefs.edit().putString("pack04", "").commit();
		    			}
		    		}

		        }
		    });
		  // Same flow as pack01, with the pack05 keys and strings.
		  pack05.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		if (prefs.getString("pack05buyed", "").equals("")){
		    			//No se ha comprado el pack05
		    			int creditos=prefs.getInt("timeout" , 0);
			    		// A balance of exactly 750 passes this check.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{		    			
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.btn_star)
				            .setTitle(R.string.comprarpack)
				            .setMessage(esto.getResources().getString(R.string.pack05) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
				            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            public void onClick(DialogInterface dialog, int which) {
					            	// Ownership flag for pack05 is committed first.
					            	prefs.edit().putString("pack05buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack05.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									prefs.edit().putString("pack05", "si").commit();
									sumarcreditos(-precio);
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			// The pack identifier is sent as "pack05".
			            			miintent.putExtra("pack", "pack05");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack05", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				prefs.edit().putString("pack05", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				prefs.edit().putString("pack05", "").commit();
		    			}
		    		}

		        }
		    });
		  // Same flow as pack01, with the pack06 keys and strings.
		  pack06.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		if (prefs.getString("pack06buyed", "").equals("")){
		    			//No se ha comprado el pack06
		    			int creditos=prefs.getInt("timeout" , 0);
			    		// Last of the packs compared with the unmodified balance.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{		    			
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.btn_star)
				            .setTitle(R.string.comprarpack)
				            .setMessage(esto.getResources().getString(R.string.pack06) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
				            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            public void onClick(DialogInterface dialog, int which) {
					            	// Ownership flag for pack06 is committed first.
					            	prefs.edit().putString("pack06buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack06.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									prefs.edit().putString("pack06", "si").commit();
									sumarcreditos(-precio);
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			// The pack identifier is sent as "pack06".
			            			miintent.putExtra("pack", "pack06");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack06", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				prefs.edit().putString("pack06", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				prefs.edit().putString("pack06", "").commit();
		    			}
		    		}

		        }
		    });
		  // Same flow as pack01, except for the deduction before the check below.
		  pack07.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		if (prefs.getString("pack07buyed", "").equals("")){
		    			//No se ha comprado el pack07
		    			int creditos=prefs.getInt("timeout" , 0);
			    		creditos=creditos-175; //se descuentan 175 del saldo antes de comprobar
			    		// With 175 taken off the local copy, only a stored balance of at least 925
			    		// passes. With 900 stored, 725 is below 750 and the alert reports 725 as
			    		// the held amount; with 925 the confirm dialog opens.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{		    			
		    			    // The confirm dialog shows only precio, without the 175 used in the
		    			    // check.
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.btn_star)
				            .setTitle(R.string.comprarpack)
				            .setMessage(esto.getResources().getString(R.string.pack07) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
				            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            public void onClick(DialogInterface dialog, int which) {
					            	prefs.edit().putString("pack07buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack07.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									prefs.edit().putString("pack07", "si").commit();
									// The charge is still precio alone, so a balance of 925 ends
									// at 175 after buying.
									sumarcreditos(-precio);
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			// The pack identifier is sent as "pack07".
			            			miintent.putExtra("pack", "pack07");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack07", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				// Toggling works as for the other packs; the deduction applies only to
		    				// the purchase path.
		    				prefs.edit().putString("pack07", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				prefs.edit().putString("pack07", "").commit();
		    			}
		    		}

		        }
		    });
		  // Same flow as pack07, including the 175 deduction before the check.
		  pack08.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		    		if (prefs.getString("pack08buyed", "").equals("")){
		    			//No se ha comprado el pack08
		    			int creditos=prefs.getInt("timeout" , 0);
			    		creditos=creditos-175; //se descuentan 175 del saldo antes de comprobar
			    		// As for pack07, the stored balance must be at least 925; the alert shows
			    		// the reduced figure.
			    		if (creditos < precio){
			    			//No hay creditos suficientes
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.sincreditos)
				            .setMessage(esto.getResources().getString(R.string.sincreditos2) + " " + precio + " " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos)
				            .setPositiveButton(R.string.mascreditos, new DialogInterface.OnClickListener() {
	
				            public void onClick(DialogInterface dialog, int which) {
				            	Intent intent = new Intent(MTPrevio.this, MTCreditos.class);
				        		startActivity(intent);	
				            }
	
				        })
				            
				        	.setNegativeButton(R.string.aceptar, null)
				            .show();
			    		}else{		    			
		    			    new AlertDialog.Builder(esto)
				            .setIcon(android.R.drawable.btn_star)
				            .setTitle(R.string.comprarpack)
				            .setMessage(esto.getResources().getString(R.string.pack08) + "\n\n" + esto.getResources().getString(R.string.comprarpack2) + " " + precio + " " + esto.getResources().getString(R.string.creditos))
				            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		
					            public void onClick(DialogInterface dialog, int which) {
					            	prefs.edit().putString("pack08buyed", "si").commit();
					            	Toast toast1 = Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.comprarpack3), Toast.LENGTH_LONG);
					        		toast1.show();
					        		pack08.setCompoundDrawablesWithIntrinsicBounds(null, null,acierto, null);
									prefs.edit().putString("pack08", "si").commit();
									// Only precio is charged; the 175 affects the check and the
									// alert text alone.
									sumarcreditos(-precio);
									Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
			            			miintent.putExtra("tipo", "comprapack");
			            			miintent.putExtra("server", prefs.getString("server", ""));
			            			miintent.putExtra("iduser", prefs.getString("iduser", ""));
			            			// The pack identifier is sent as "pack08".
			            			miintent.putExtra("pack", "pack08");
			            			miintent.putExtra("precio", String.valueOf(precio));
			            			startService(miintent);
					            	
					            }
		
					        })
					            
					        	.setNegativeButton(R.string.cancelar, null)
					            .show();
			    		}
		    		}else{
		    			//Ya lo tiene comprado, lo seleccionamos si no lo esta ya
		    			if (prefs.getString("pack08", "").equals("")){
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,null,acierto,	null);
		    				prefs.edit().putString("pack08", "si").commit();
		    			}else{
		    				((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null,	null, null, null);
		    				prefs.edit().putString("pack08", "").commit();
		    			}
		    		}

		        }
		    });


		  
		  //Imagen del logo
		  logoimg=(ImageView) findViewById(R.id.logoimg);
		  
		  //Leemos los preferencias
		  String dificultad=prefs.getString("dificultad","facil");
		  //Ponemos la dificultad
		  if (dificultad.equals("facil")){
			  // A missing "dificultad" reads as "facil", so the first button is marked by default.
			  // A stored value other than the three words leaves all three unmarked. The mark is
			  // set with intrinsic bounds so the drawable gets a size; clearing with nulls needs
			  // no bounds.
			  dif1.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
			  dif2.setCompoundDrawables(null, null, null, null);
			  dif3.setCompoundDrawables(null, null, null, null);
		  }
		  // The three checks are independent ifs, but the values differ, so at most one of them
		  // runs.
		  if (dificultad.equals("normal")){
			  dif2.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
			  dif1.setCompoundDrawables(null, null, null, null);
			  dif3.setCompoundDrawables(null, null, null, null);
		  }
		  if (dificultad.equals("dificil")){
			  dif3.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
			  dif2.setCompoundDrawables(null, null, null, null);
			  dif1.setCompoundDrawables(null, null, null, null);
		  }
		  
		  //Eventos de los botones de dificultad
		  dif1.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		          // Marks this button and clears the other two before saving, keeping the screen
		          // and "dificultad" in step; the saved word is what the startup block reads back.
		          dif1.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
				  dif2.setCompoundDrawables(null, null, null, null);
				  dif3.setCompoundDrawables(null, null, null, null);
				  SharedPreferences.Editor editor=prefs.edit();
		          editor.putString("dificultad","facil");
		          editor.commit();
		        }
		    });
		  dif2.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
			      // Same pattern as dif1, storing "normal".
			      dif1.setCompoundDrawables(null, null, null, null);
				  dif2.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
				  dif3.setCompoundDrawables(null, null, null, null);
				  SharedPreferences.Editor editor=prefs.edit();
		          editor.putString("dificultad","normal");
		          editor.commit();
		        }
		    });
		  dif3.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
			      // Same pattern as dif1, storing "dificil".
			      dif1.setCompoundDrawables(null, null, null, null);
				  dif2.setCompoundDrawables(null, null, null, null);
				  dif3.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
				  SharedPreferences.Editor editor=prefs.edit();
		          editor.putString("dificultad","dificil");
		          editor.commit();
		        }
		    });	
		  
		  
		  //Boton Juega
		  botplay=(Button) findViewById(R.id.botplay);
		  // The play button uses the same font as the pack buttons.
		  botplay.setTypeface(face);
		  botplay.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// No extras are attached, so the difficulty and pack choices made here are
		        	// left only in the committed preferences.
		        	Intent intent2 = new Intent(MTPrevio.this, MTSpiel.class);
		        	startActivity(intent2);	    
		        	// Finishing here triggers onDestroy, which stops the music before the game
		        	// runs.
		        	MTPrevio.this.finish();
		        }
		    });

	}
	
	/**
	 * Adds num, negative to charge, to the balance under "timeout" and commits it. It then toasts
	 * the signed amount and starts MTConsulta with a "sumacreditos" request carrying the same num.
	 * Nothing clamps the result, so the stored balance is whatever the sum gives.
	 */
	public void sumarcreditos(int num){
		int creditos=prefs.getInt("timeout" , 0);
		creditos=creditos+num;
		prefs.edit().putInt("timeout", creditos).commit();
		
		// The toast shows num as passed, so a purchase displays "-750" followed by the credits
		// string.
		Toast toast1 = Toast.makeText(getApplicationContext(), num + " " + getApplication().getResources().getString(R.string.creditos), Toast.LENGTH_LONG);
		toast1.show();
		
		Intent miintent=new Intent(getBaseContext(),MTConsulta.class);
		miintent.putExtra("tipo", "sumacreditos");
		miintent.putExtra("server", prefs.getString("server", ""));
		miintent.putExtra("iduser", prefs.getString("iduser", ""));
		// num travels as an int extra, whereas the purchase request sends precio as a string.
		miintent.putExtra("num", num);
		startService(miintent);
	}
	
	@Override
	protected void onDestroy(){
		// mPlayer is assigned in onCreate whether or not music was enabled. Stopping and releasing
		// it here keeps the music from playing on after the screen is gone.
		mPlayer.stop();
		mPlayer.release();
		super.onDestroy();
	}
	
	/**
	 * Returns (int)(random*(min-max-1))+max. With the call aleatorio(1,3), 1-3-1 = -3, so
	 * random*-3 lies in (-3,0]. The cast truncates toward zero to 0, -1 or -2, and adding 3 gives
	 * 3, 2 or 1, each about equally likely.
	 */
	public int aleatorio(int min, int max){
		// For any min not above max, the result runs from min to max inclusive. The factor is
		// minus (max-min+1), the truncated product runs from 0 down to -(max-min), and adding max
		// maps that onto max down to min.
		return (int)(Math.random()*(min-max-1))+max;
	}

    @Override
    public void onBackPressed() {
    	// Back starts MTActivity and finishes this screen without calling super.onBackPressed, so
    	// the default back-stack pop does not happen.
    	Intent intent = new Intent(this, MTActivity.class);
		startActivity(intent);
		finish();
    }

}
