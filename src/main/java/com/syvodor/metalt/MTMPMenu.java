/*
 * Shows a list of multiplayer games fetched through the MTConsulta service, and lets the user join
 * one by code, create one, or open a game's results. A one-second Timer hops onto the UI thread
 * through Timer_Tick, which counts up `tiempo` and, once it passes 30, starts MTConsulta with an
 * "mp_petic_par" request filtered by `tusers`. Broadcasts with the actions PETICION_MP, MP_ENTER
 * and MP_ENTERCOD reach `intentReceiver`, which rebuilds the list in rellenaDatos or hands off to
 * MTSpiel or MTMPResult. `tiempo` and `tusers` are shared by the timer, the menu and the list's
 * back button; setting `tiempo` to 30 makes the next tick refresh at once. A screen-dim wake lock
 * is held from onCreate and onResume until onPause or onDestroy.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class MTMPMenu extends Activity {
	Dialog dialog;
	protected PowerManager.WakeLock mWakeLock;
	private AdView adView;
	Button btnMpEntrar, btnMpcrear, btnAyuda ,btnMenu;	
	EditText txtCodigo;
	LinearLayout llItemsMp;
	SharedPreferences prefs;

	ScrollView scrollMp;
	/**
	 * Seconds since the last list request; a tick only sends a request after this goes past 30.
	 */
	int tiempo;
	String[] datostmp;
	private Timer myTimer;
	Context esto;
	String tusers;
	/**
	 * Runs on the UI thread once a second. Example: onCreate leaves tiempo at 30, so the first
	 * tick makes it 31, sends a request and resets it to 0; the next request then follows 31 ticks
	 * later, about 31 seconds.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			tiempo++;
			if (tiempo>30) { //Cargar Todas
				Intent miintent= new Intent(getBaseContext(), MTConsulta.class); 
				miintent.putExtra("tipo","mp_petic_par"); 
				miintent.putExtra("server",prefs.getString("server", ""));
				miintent.putExtra("iduser",prefs.getString("iduser", ""));
				miintent.putExtra("tusers",tusers);
				startService(miintent); 
				tiempo=0;
			}
		}
	};
	IntentFilter intentFilter;

@Override
public void onResume() {
     super.onResume(); 
     // The lock is set non-reference-counted in onCreate, so acquiring it here as well still needs
     // only one release.
     mWakeLock.acquire();
     // A cancelled Timer cannot be rescheduled, so each resume builds a new one: first run at
     // once, then every 1000 ms.
     myTimer = new Timer();
     myTimer.schedule(new TimerTask() {
       @Override
       public void run() {
        TimerMethod();
   }}, 0, 1000);
}
@Override
public void onPause() {
	 super.onPause();
	 // Stops the ticks, and with them the requests, while the activity is not in front.
	 myTimer.cancel(); 
	 mWakeLock.release();
}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mp_menu);
    	
        esto=this;

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The ad banner is added only when the "enablesound" preference holds the string "true".
        if(prefs.getString("enablesound", "").equals("true")){

		        adView = new AdView(this,AdSize.BANNER, "YOUR_AD_UNIT_ID");
		    	    
		    	// Add the adView to it
		    	LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		    	layout.addView(adView);
		    	
		    	// Initiate a generic request to load it with an ad
		    	AdRequest request = new AdRequest();
		    	request.addTestDevice("YOUR_TEST_DEVICE_ID");
		    	adView.loadAd(request);
        }
       
		llItemsMp= (LinearLayout)findViewById(R.id.llItemsMp);
		scrollMp= (ScrollView)findViewById(R.id.scrollMp);
		
		datostmp=null;
		
	 // The receiver stays registered from here until entrar unregisters it or onDestroy does.
	 intentFilter = new IntentFilter();
		intentFilter.addAction("PETICION_MP");
		intentFilter.addAction("MP_ENTER");
		intentFilter.addAction("MP_ENTERCOD");
		registerReceiver(intentReceiver, intentFilter);
       
       PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // Without this, the two acquire calls (here and in onResume) would each need their own
        // release.
        mWakeLock.setReferenceCounted(false);
       mWakeLock.acquire();
        
        btnMpcrear = (Button)findViewById(R.id.btnMpcrear);
        btnMpEntrar= (Button)findViewById(R.id.btnMpEntrar);
        txtCodigo= (EditText)findViewById(R.id.txtCodigo);
        btnAyuda= (Button)findViewById(R.id.btnAyuda);
        btnAyuda.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mostrarAyudaMP();
			}});
        btnMenu= (Button)findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				((Activity) esto).openOptionsMenu();
			}});
        
        txtCodigo.setOnClickListener(new OnClickListener() { 
			
			public void onClick(View v) {
				// Clears the field only while it still shows the R.string.codigo placeholder, so a
				// typed code is kept.
				if(txtCodigo.getText().toString().equals(getApplicationContext().getResources().getString(R.string.codigo)))
				{txtCodigo.setText("");} 
				
			}
        });

		btnMpcrear.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					Intent intent= new Intent(MTMPMenu.this, MTMPCrear.class);
            		startActivity(intent);
            		finish();
			}});
		
		btnMpEntrar.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// An empty field or the untouched placeholder gets a toast, and no request is
				// sent.
				if (txtCodigo.getText().toString().equals("") || (txtCodigo.getText().toString().equals(getApplicationContext().getResources().getString(R.string.codigo)))){
					tostada(getApplicationContext().getResources().getString(R.string.codnovalido));
				} else{
					// Asks the service to look up the typed code; the MP_ENTERCOD branch of the
					// receiver opens the result or reports an invalid code.
					Intent miintent= new Intent(getBaseContext(), MTConsulta.class); 
					miintent.putExtra("tipo","mp_entercod"); 
					miintent.putExtra("server",prefs.getString("server", ""));
					miintent.putExtra("iduser",prefs.getString("iduser", ""));
					miintent.putExtra("cod", txtCodigo.getText().toString());
					startService(miintent);
				}
			}});
		// Primes the counter so the first tick loads the full list without a 30-second wait.
		tiempo=30;
		tusers="todos";
    }  
    
    public void mostrarAyudaMP()
    {
    	    // Kept in a field so the close button's listener can dismiss this same dialog.
    	    dialog = new Dialog(esto);
	        dialog.setContentView(R.layout.mp_ayuda);
	        dialog.setTitle(getApplication().getResources().getString(R.string.ayuda));
	        dialog.setCancelable(true);
	        Button button = (Button) dialog.findViewById(R.id.btnCerrar);
	        button.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		dialog.dismiss();

	            }
	        });
	
	        dialog.show();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menump, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		boolean devuelve=true;
		switch (item.getItemId()) {
  
		case R.id.MnuOpc1: 
			Intent intent= new Intent(MTMPMenu.this, MTMPCrear.class);
    		startActivity(intent);
    		finish();
			break;
		case R.id.MnuOpc2:
			tusers=prefs.getString("iduser", "todos");
			tiempo=30;
			scrollMp.fullScroll(ScrollView.FOCUS_UP);
			break;
		case R.id.MnuOpc3:
			finish();
			break;
		case R.id.MnuOpc4:
			mostrarAyudaMP();
			break;
		default:
			devuelve=super.onOptionsItemSelected(item);
		}
		return devuelve;
	}
    
	private void TimerMethod()
	 {
		    // TimerTask runs on the Timer's own thread; posting to the UI thread keeps `tiempo`,
		    // `prefs` and startService calls on the main thread.
		    this.runOnUiThread(Timer_Tick);
	 }
	 
	 /**
	  * "n" means the join failed. Any other reply must have at least seven ';'-separated fields.
	  * Example: "12;a;b;4;3;5;60" sends idmp 12, mpj 4, mpf 3, mpp 5, mpt 60; fields 1 and 2 are
	  * not used.
	  */
	 public void entrar(String cadena)
	    {
	
	    	if (cadena.equals("n")) {
	    		
	    		tostada(getApplication().getResources().getString(R.string.mperror1));
	    	} else {
	    		
	    		Intent intent= new Intent(MTMPMenu.this, MTSpiel.class);
	    		String[] data=cadena.split(";"); 
				intent.putExtra("idmp", data[0]);
				intent.putExtra("mpj", data[3]);
				intent.putExtra("mpf", data[4]);
				intent.putExtra("mpp", data[5]);
				intent.putExtra("mpt", data[6]);
				
				startActivity(intent);
				// The receiver is released before finishing; the try block in onDestroy absorbs
				// the second unregister that follows.
				unregisterReceiver(intentReceiver);
				finish();
	    	
	    	}
	    	
	    }
 
	public void tostada(String msg) {
		Toast toast1 = Toast.makeText(getApplicationContext(), 
		msg, Toast.LENGTH_SHORT);
		toast1.show();
	}
    @Override
	protected void onDestroy() {
		super.onDestroy();
		 mWakeLock.release(); 
		 myTimer.cancel();
		 // unregisterReceiver throws IllegalArgumentException for a receiver that entrar has
		 // already unregistered, so the exception is caught and ignored.
		 try{
		 unregisterReceiver(intentReceiver);
		 } catch (Exception e) {}
	}
    
/**
 * Row view that carries a game's numbers, so the click listener can read them back from the
 * clicked view. getId and setId override View's own id accessors and store the game id in this
 * field.
 */
class LinearLayout2 extends LinearLayout{ 
 	int id,mpf,mpt,mpp;
 	String usuario;
 	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String u) {
		this.usuario = u;
	}
 	public int getId() {
 		return id;
 		}
 	public void setId(int i) {
 		this.id = i;
 		}
 	public int getMpf() {
 		return mpf;
 		}
 	public void setMpf(int i) {
 		this.mpf = i;
 		}
 	public int getMpt() {
 		return mpt;
 		}
 	public void setMpt(int i) {
 		this.mpt = i;
 		}
 	public int getMpp() {
 		return mpp;
 		}
 	public void setMpp(int i) {
 		this.mpp = i;
 		}
 	public LinearLayout2(Context context) {
 		super(context); 
 		}
 	}
    /**
     * Rebuilds the list from scratch. Rows are split on '%' and fields on ';'. Each row needs at
     * least ten fields, and fields 0, 3, 4, 5, 6 and 9 must be integers, or parseInt throws.
     */
    public void rellenaDatos(String recv) {
    		llItemsMp.removeAllViews();
    		// A filtered list gets a button at the top that returns to all games and refreshes on
    		// the next tick.
    		if (!tusers.equals("todos")) {
    			LayoutParams lparams3= new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
    	        lparams3.setMargins(5, 5, 5, 5);
    			Button btnVolver = new Button(this);
    			btnVolver.setTextColor(Color.BLACK);
    			btnVolver.setTextSize(22);
    			btnVolver.setGravity(Gravity.CENTER_HORIZONTAL);
    			btnVolver.setBackgroundResource(R.drawable.boton1);
    			btnVolver.setLayoutParams(lparams3);
    			btnVolver.setText(getApplicationContext().getResources().getString(R.string.todaspart));
    			llItemsMp.addView(btnVolver);
    			btnVolver.setOnClickListener(new OnClickListener(){
    				public void onClick(View v) {
    					tiempo=30;
    					tusers="todos";
    					scrollMp.fullScroll(ScrollView.FOCUS_UP);
    			}});
    		}
			// An empty reply leaves the list empty, apart from any back button.
			if (!recv.equals("")) {
					datostmp=recv.split("%");
					for(int i=0;i<datostmp.length;i++){
					    String[] data=datostmp[i].split(";");
					    
					    LinearLayout2 linear = new LinearLayout2(this); 
					    linear.setOrientation(LinearLayout.HORIZONTAL);
					    LayoutParams lpa = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
						lpa.topMargin=2;
					    linear.setLayoutParams(lpa);
					    // Field 9 is the number of players joined and field 3 the total. Example:
					    // 4 of 4 gives a semi-transparent red row and white count text; 2 of 4
					    // gives a faint purple row and a yellow count.
					    int japuntados=Integer.parseInt(data[9]);
						int jtotal=Integer.parseInt(data[3]);
					    if (japuntados>=jtotal) {linear.setBackgroundColor(0x99FF0000);}
					    else {linear.setBackgroundColor(0x33CC00CC);}
					    linear.setPadding(2, 2, 2, 2);
					    linear.setMinimumHeight(65);
					    linear.setGravity(Gravity.CENTER_VERTICAL);
					    llItemsMp.addView(linear);
					    
					    // A lock icon is shown only when field 7 is exactly "2".
					    if (data[7].equals("2")) {
					    	ImageView imgp = new ImageView(this);
						    imgp.setImageResource(R.drawable.lock); 
						    imgp.setMaxHeight(25);
						    imgp.setAdjustViewBounds(true);
						    linear.addView(imgp); 
					    	

					    }
					    // Fixed 105-pixel width for the name (field 1), so the counters that
					    // follow start at the same place on each row.
					    ViewGroup.LayoutParams lparams= new ViewGroup.LayoutParams(105, ViewGroup.LayoutParams.FILL_PARENT); 
					    TextView mitv = new TextView(this);
						mitv.setTextColor(Color.WHITE);
						mitv.setTextSize(16);
						mitv.setGravity(Gravity.CENTER_VERTICAL);
						mitv.setLayoutParams(lparams); 
						mitv.setPadding(10 , 0, 10, 0); 
						mitv.setText(data[1]);
						linear.addView(mitv);

						
						ImageView img1 = new ImageView(this);
					    img1.setImageResource(R.drawable.user); 
					    img1.setMaxHeight(25);
					    img1.setAdjustViewBounds(true);
					    linear.addView(img1);
						
						ViewGroup.LayoutParams lparams2= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						TextView mitv2 = new TextView(this);
						mitv2.setTextSize(18);
						if (japuntados>=jtotal){
							mitv2.setTextColor(Color.WHITE);
						}
						else{
							mitv2.setTextColor(Color.YELLOW);
						}
						mitv2.setLayoutParams(lparams2); 
						mitv2.setPadding(3 , 0, 10, 0);
						// Shown as joined/total, for example "2/4".
						mitv2.setText(data[9]+"/"+data[3]);
						linear.addView(mitv2);
						
						
						ImageView img2 = new ImageView(this);
					    img2.setImageResource(R.drawable.fallo); 
					    img2.setMaxHeight(25);
					    img2.setAdjustViewBounds(true);
					    linear.addView(img2);
						TextView mitv3 = new TextView(this);
						mitv3.setTextColor(Color.YELLOW);
						mitv3.setTextSize(18);
						mitv3.setLayoutParams(lparams2); 
						mitv3.setPadding(3 , 0, 10, 0);
						mitv3.setText(data[4]);
						linear.addView(mitv3);

						
						ImageView img3 = new ImageView(this);
					    img3.setImageResource(R.drawable.wait); 
					    img3.setMaxHeight(25);
					    img3.setAdjustViewBounds(true);
					    linear.addView(img3);
						TextView mitv4 = new TextView(this);
						mitv4.setTextColor(Color.YELLOW);
						mitv4.setTextSize(18);
						mitv4.setLayoutParams(lparams2); 
						mitv4.setPadding(3 , 0, 10, 0);
						mitv4.setText(data[6]);
						linear.addView(mitv4);
	
						
						ImageView img4 = new ImageView(this);
					    img4.setImageResource(R.drawable.quest); 
					    img4.setMaxHeight(25);
					    img4.setAdjustViewBounds(true);
					    linear.addView(img4);
						TextView mitv5 = new TextView(this);
						mitv5.setTextColor(Color.YELLOW);
						mitv5.setTextSize(18);
						mitv5.setLayoutParams(lparams2); 
						
						mitv5.setPadding(3 , 0, 0, 0);
						mitv5.setText(data[5]);
						linear.addView(mitv5);
						
						// Stores the same numbers the row displays (fields 4, 6 and 5), so the
						// listener forwards them as strings without parsing the reply again.
						linear.setId(Integer.parseInt(data[0]));
						linear.setMpf(Integer.parseInt(data[4]));
						linear.setMpt(Integer.parseInt(data[6]));
						linear.setMpp(Integer.parseInt(data[5]));

						linear.setOnClickListener(new OnClickListener(){
							public void onClick(View v) {
							// The listener is only set on LinearLayout2 rows, so the clicked view
							// is always that row.
							LinearLayout2 vg2=(LinearLayout2)v;
							Intent intent= new Intent(MTMPMenu.this, MTMPResult.class);
							
							intent.putExtra("idmp", String.valueOf(vg2.getId()));
							intent.putExtra("mpf", String.valueOf(vg2.getMpf()));
							intent.putExtra("mpt", String.valueOf(vg2.getMpt()));
							intent.putExtra("mpp", String.valueOf(vg2.getMpp()));
				    		startActivity(intent);
				    		finish();
							
						}});
					} 
			} 
	}
    
private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
	   
    @Override
    public void onReceive(Context context, Intent intent) {
              // Each action is tested separately; an intent matches at most one branch.
              if(intent.getAction().equals("MP_ENTER")){
            	  entrar(intent.getExtras().getString("CADENA"));
              }
              if(intent.getAction().equals("MP_ENTERCOD")){
            	  String cadena=intent.getExtras().getString("CADENA");
            	  // "%%%%" marks an unknown code. Any other reply is split on '%'; with exactly
            	  // four parts they become idmp, mpf, mpt and mpp.
            	  if (cadena.equals("%%%%")) {tostada(getApplicationContext().getResources().getString(R.string.codnovalido));} 
            	  else {
            		  Intent intent1= new Intent(MTMPMenu.this, MTMPResult.class);
            		  	String[] cad=cadena.split("%"); 
            		 	if (cad.length==4) {
				    		intent1.putExtra("idmp", cad[0]);
				    		intent1.putExtra("mpf", cad[1]);
				    		intent1.putExtra("mpt", cad[2]);
				    		intent1.putExtra("mpp", cad[3]);
            		 	}
			    		// Started even when the reply did not split into four parts, in which case
			    		// MTMPResult gets no extras.
			    		startActivity(intent1);
			    		finish();
			    	
            	  }
              }
              
                
              if(intent.getAction().equals("PETICION_MP")) {
            	  // "nocon" means no connection: only a toast is shown, and the list on screen is
            	  // kept.
            	  if (intent.getExtras().getString("CADENA").equals("nocon")) {
            		  tostada(getApplication().getResources().getString(R.string.nocon));
            	  } else {
            		  rellenaDatos(intent.getExtras().getString("CADENA"));
            	  }
              }
    }
};
    

   
 
}
