/*
 * Collects four numbers and a checkbox for a new game, checks stored credits and the number
 * ranges, and starts the MTConsulta service with the values. A "CREAR_COD" broadcast swaps the
 * form panel for a code panel, shows the received string and deducts 50 credits from the "timeout"
 * preference. From the code panel the user can share the code through a send chooser or return to
 * MTMPMenu. A dim-screen wake lock is held while the activity is in the foreground.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MTMPCrear extends Activity {

	Button btnMpcrear;
 	Button btnCodEnv;
	Button btnCodVolver;
	EditText txtMpnumj;
	EditText txtMpnumf;
	EditText txtMpnump;
	EditText txtMpnumt;
	LinearLayout llcrear;
	LinearLayout llcod;
	TextView txtCod;
	TextView txtCreditos;
    protected WakeLock mWakeLock;
 	SharedPreferences prefs;
 	CheckBox cbMp;
 	Dialog dialog;
    /**
     * The activity kept as a Context, so the anonymous listeners and the receiver can build the
     * dialog and read resources.
     */
    Context esto;
    /**
     * Font loaded from assets; it is applied only to the credits text once a code arrives.
     */
    Typeface face;
	IntentFilter intentFilter;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mp_crear);
        esto = this;
        face = Typeface.createFromAsset(getAssets(),"ghoulfriaoe.ttf");  
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // Not reference counted, so one release undoes any number of acquires. The acquire here
        // and the one in onResume therefore do not stack.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());	
        intentFilter = new IntentFilter();
        intentFilter.addAction("CREAR_COD");
	    // Registered in onCreate and unregistered only in onDestroy. This lets the code panel be
	    // filled in even if the broadcast arrives while the activity is paused.
	    registerReceiver(intentReceiver, intentFilter);
       	txtMpnumj = (EditText) findViewById(R.id.txtMpnumj);
        txtMpnumf = (EditText) findViewById(R.id.txtMpnumf);
        txtMpnump = (EditText) findViewById(R.id.txtMpnump);
        txtMpnumt = (EditText) findViewById(R.id.txtMpnumpt);
        llcrear = (LinearLayout) findViewById(R.id.llcrear);
        llcod = (LinearLayout) findViewById(R.id.llcod);
        txtCod = (TextView) findViewById(R.id.txtCod);
        btnCodEnv = (Button) findViewById(R.id.btnCodEnv);
        btnCodVolver = (Button) findViewById(R.id.btnCodVolver);
        cbMp = (CheckBox) findViewById(R.id.cbMp);
        txtCod.setOnTouchListener(
        		new View.OnTouchListener() {
        			@Override
        			public boolean onTouch(View v, MotionEvent event) {
        				// Clears the code text only while it still equals the R.string.codigo
        				// text. Returning true consumes every touch on this view.
        				if (txtCod.getText().toString().equals(MTMPCrear.this.getApplicationContext().getResources().getString(R.string.codigo))) {
        					txtCod.setText("");
        				}        			
				        return true;
        			}
        		});
        btnCodEnv.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {		
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						// Message is txtsharecod1, a space, the code, a space, a carriage return
						// and a space, then txtsharecod2.
						String shareBody = getApplication().getResources().getString(R.string.txtsharecod1) 
							+ " " + txtCod.getText().toString() + " " + "\r " + getApplication().getResources().getString(R.string.txtsharecod2);
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Metal Trivia");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
						startActivity(Intent.createChooser(sharingIntent, "Share via"));				
					}
				});
        btnCodVolver.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
			 			// Finishing after starting the menu keeps this screen off the back stack.
			 			Intent intent2=new Intent(MTMPCrear.this,MTMPMenu.class); 
						MTMPCrear.this.startActivity(intent2);
						finish();
					}
				});
        btnMpcrear = (Button) findViewById(R.id.btnMpcrear);
        btnMpcrear.setOnClickListener(
        		new OnClickListener() {
        			@Override
					public void onClick(View v) {		
                        // credits are kept under the "timeout" preference key
                        int creditos;
                        creditos = prefs.getInt("timeout", 0);
                        // The stored credits are reduced by 175 and then compared with 50, so
                        // creating needs at least 225. For example, 200 stored gives 25, which
                        // opens the dialog showing 25. Nothing is written back here.
                        creditos = creditos - 175;
                        if (creditos < 50) {
                        	dialog = new Dialog(esto);
            	       		dialog.setContentView(R.layout.sincredits);
            	       		dialog.setTitle(MTMPCrear.this.getApplication().getResources().getString(R.string.sincreditos));
            	       		dialog.setCancelable(true);
            	       		TextView tvc = (TextView) dialog.findViewById(R.id.txtSincred);
            	       		tvc.setText(
                       				esto.getResources().getString(R.string.sincreditos2) 
            	       				+ " 50 " + esto.getResources().getString(R.string.sincreditos3) + " " + creditos);
            	       		Button button = (Button) dialog.findViewById(R.id.btnCerrar);
            	       		button.setOnClickListener(
            	       				new View.OnClickListener() {
            	       					@Override
            	       					public void onClick(View v) {
            	       						dialog.dismiss();
            	       					}
            	       				});
                    		dialog.show();                
                        } else {
                        	boolean fallo = false;
                        	int numj = 0;
                        	int numf = 0;
                        	int nump = 0;
                        	int numt = 0;
                            // If one parse throws, that field and all later ones stay 0. With
                            // "abc" in the first field, all four values are 0, so the four range
                            // checks below also fail and five toasts appear.
                            try{
                            	numj = Integer.parseInt(txtMpnumj.getText().toString());
                            	numf = Integer.parseInt(txtMpnumf.getText().toString());
                            	nump = Integer.parseInt(txtMpnump.getText().toString());
                            	numt = Integer.parseInt(txtMpnumt.getText().toString());
                            } catch(NumberFormatException e){
                            	fallo = true;
        						tostada(MTMPCrear.this.getApplication().getResources().getString(R.string.fallomp));                     
                            }
                            // Accepted ranges are numj 2 to 30, numf 1 to 9, nump 5 to 30 and numt
                            // 5 to 99. Every check runs, so each bad field shows its own toast.
                            if (numj <= 1 || numj >= 31) {
                            	tostada(MTMPCrear.this.getApplication().getResources().getString(R.string.fallompj));
                                fallo = true;
                            }
                            if (numf < 1 || numf > 9) {
                            	tostada(MTMPCrear.this.getApplication().getResources().getString(R.string.fallompf));
                                fallo = true;
                            }
                            if (nump < 5 || nump > 30) {
                            	tostada(MTMPCrear.this.getApplication().getResources().getString(R.string.fallompp));
                                fallo = true;
                            }
                            if (numt < 5 || numt > 99) {
                            	tostada(MTMPCrear.this.getApplication().getResources().getString(R.string.fallompt));
                                fallo = true;
                            }
                            if (! fallo ) {
				  				// The fields are sent as text under numj, numf, nump and t; "pri"
				  				// carries the checkbox state. "server" and "iduser" default to an
				  				// empty string.
				  				Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
				  				miintent.putExtra("tipo", "mp_crear");
				  				miintent.putExtra("server", prefs.getString("server", ""));
				  				miintent.putExtra("iduser", prefs.getString("iduser", ""));
				  				miintent.putExtra("numj", txtMpnumj.getText().toString().trim());
				  				miintent.putExtra("numf", txtMpnumf.getText().toString().trim());
				  				miintent.putExtra("nump", txtMpnump.getText().toString().trim());
				  				miintent.putExtra("t", txtMpnumt.getText().toString().trim());
				  				miintent.putExtra("pri", cbMp.isChecked());
	  				  			startService(miintent);
								// Shown as soon as the service is started, before any reply or
								// code arrives.
								tostada(MTMPCrear.this.getApplication().getResources().getString(R.string.partcreada));
                            }
                        }
					}
        		});
    }
    
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The code is shown and the credits are charged only when this broadcast arrives, not
			// when the request is sent.
			if (intent.getAction().equals("CREAR_COD")) {
				llcrear.setVisibility(View.GONE);
				llcod.setVisibility(View.VISIBLE);
				// Fills the code panel with the "CADENA" extra of the broadcast.
				txtCod.setText(intent.getExtras().getString("CADENA"));
		        txtCreditos = (TextView) findViewById(R.id.txtCreditos);
		        txtCreditos.setTypeface(face);
		        int creditos;
		        creditos = prefs.getInt("timeout", 0);
		        // Charges 50 credits against the stored "timeout" value and saves it synchronously
		        // with commit, so the new total is on disk before the label updates.
		        creditos = creditos - 50;
	        	Editor mEditor; 
	        	mEditor = prefs.edit();
	        	mEditor.putInt("timeout", creditos).commit();
	        	txtCreditos.setText(esto.getResources().getString(R.string.creditosgastados) + " 50");
			}
		}
	};

	/**
	 * Long toast on the application context, used for every validation and status message on this
	 * screen.
	 */
	public void tostada(String msg) {
		Toast toast1 = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);  
		toast1.show();  
	}
    
    /**
     * The dim wake lock acquired in onCreate is held only while the screen is shown; without this
     * the screen would stay on after leaving the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }
    @Override
    protected void onPause() {
        // Runs before the superclass check-free release below; it pairs with the acquire in
        // onResume.
        super.onPause();
        mWakeLock.release();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has normally released the lock already. Because the lock is not reference
        // counted, this release runs again without changing the count.
        mWakeLock.release();  
    	// Any exception from unregistering the receiver is caught and ignored, so it cannot stop
    	// the activity from being destroyed.
    	try {
       		unregisterReceiver(intentReceiver);
    	} catch(Exception e) {    		
    	}
    }
	    
}
