/*
 * Shows the result screen of one multiplayer match and lets the user join it, share its code or
 * open player profiles. onCreate reads the match id and three header values from the launching
 * intent, registers a receiver for "MP_RESULT" and "MP_ENTER", then starts the MTConsulta service
 * with a "mp_result" request. The "MP_RESULT" reply is passed to rellenaDatos, which parses the
 * text and builds every view in code. The play button sends a "mp_enter" request, and its
 * "MP_ENTER" reply goes to entrar, which opens MTSpiel or shows an error toast.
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
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MTMPResult extends Activity {

	/**
	 * Holds the activity as a Context so that click listeners, where this is the listener, can
	 * still build the credits Dialog.
	 */
	Context esto;
	SharedPreferences prefs;
	/**
	 * idmp, mpf, mpt and mpp come from the intent extras and stay null when there are no extras or
	 * a key is missing; codigopar takes the second field of the match block.
	 */
	String idmp,mpf, mpt, mpp,codigopar;
	ImageView imgWait;
	LinearLayout llItemsMp;
	Button btnVm;
	Dialog dialog;
	private AdView adView;
	/**
	 * Fields of the first '%' block, split on ';'. As used below, index 0 is the creator, 1 the
	 * match code, 2 the state ("fin" when finished), 3 the winner or "-", and 4 is "s" when
	 * joining is allowed.
	 */
	String[] datospar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.mp_result);
	    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    esto=this;
	    Bundle extras = getIntent().getExtras(); 
	    // With no extras every id field stays null, so a null idmp is sent to the service and the
	    // header shows no items.
	    if(extras !=null)
	    {
	    	 idmp = extras.getString("idmp");
	        mpf = extras.getString("mpf");
	        mpt = extras.getString("mpt");
	        mpp = extras.getString("mpp");
	        
	    }
	    llItemsMp=(LinearLayout) findViewById(R.id.llItemsMp2);
	    btnVm=(Button) findViewById(R.id.btnVm);
	    imgWait=(ImageView) findViewById(R.id.imgWait);
	    // Returns to the match menu and finishes this screen, so it does not stay on the back
	    // stack.
	    btnVm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MTMPResult.this, MTMPMenu.class);
				startActivity(intent);
				finish();
				
			}
		});
	    
	   
		// The receiver is registered before the service is started, so the reply broadcast cannot
		// arrive before anything is listening.
		intentFilter = new IntentFilter();
		intentFilter.addAction("MP_RESULT");
		intentFilter.addAction("MP_ENTER");
		registerReceiver(intentReceiver, intentFilter);
		
		Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
		miintent.putExtra("tipo", "mp_result");
		miintent.putExtra("idmp", idmp);
		miintent.putExtra("server", prefs.getString("server", ""));
		startService(miintent);
	}
	IntentFilter intentFilter;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// entrar may already have unregistered the receiver, and a second unregister throws
		// IllegalArgumentException, which is swallowed here.
		try {
			unregisterReceiver(intentReceiver);
			}
			catch (IllegalArgumentException ex) { };
	}
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions carry the reply text in the "CADENA" extra, and each action is sent to
			// its own handler.
			if (intent.getAction().equals("MP_RESULT")){
				rellenaDatos(intent.getExtras().getString("CADENA"));				
			}
			if (intent.getAction().equals("MP_ENTER")){
				entrar(intent.getExtras().getString("CADENA"));				
			}
			

		}
	};

	/**
	 * A reply of "n" means the join was refused and only a toast is shown. Any other reply must
	 * have at least seven ';' fields. For example "12;a;b;J;F;P;T" gives idmp 12, mpj J, mpf F,
	 * mpp P and mpt T; fields 1 and 2 are not used.
	 */
	public void entrar(String cadena){
		if (cadena.equals("n"))
			tostada(getApplication().getResources().getString(R.string.mperror1));
		else{
			Intent intent = new Intent(this, MTSpiel.class);
			String[] data=cadena.split(";");
			intent.putExtra("idmp", data[0]);
			intent.putExtra("mpj", data[3]);
			intent.putExtra("mpf", data[4]);
			intent.putExtra("mpp", data[5]);
			intent.putExtra("mpt", data[6]);
			startActivity(intent);
			// The receiver is dropped before finish so later broadcasts no longer reach this
			// closing activity; onDestroy tolerates the repeat.
			try {
				unregisterReceiver(intentReceiver);
				}
				catch (Exception e) { };
			finish();
		}
	}
	/**
	 * Everything after the split runs inside one try, so a reply with too few fields shows the
	 * "nocon" toast and keeps whatever views were already added. Example:
	 * "ana;AB12;fin;bob;n%ana;30;jugado%bob;45;pendiente" gives datospar [ana, AB12, fin, bob, n]
	 * and two player rows.
	 */
	public void rellenaDatos(String recv){
		// The waiting image is hidden as soon as any reply arrives, even one that later fails to
		// parse.
		imgWait.setVisibility(View.GONE);
		ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams lparams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.FILL_PARENT);
		lparams3.setMargins(5, 5, 5, 5);
		
		// Starts true and is cleared when the current user already appears among the players or
		// when the match state is "fin".
		boolean puedejugar=true; // compruebo que no haya jugado ya en la partida
		// A reply with no '%' splits into one element, so a datostmp length of 1 means the match
		// has no players yet.
		String[] datostmp=recv.split("%");
		datospar=datostmp[0].split(";");
		

	    try {
	    	codigopar=datospar[1];
	    	// Header row; each of the three icon-and-value pairs is added only when its extra was
	    	// present.
	    	LinearLayout2 linear = new LinearLayout2(this);
	        linear.setOrientation(LinearLayout.HORIZONTAL);
	        LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        lpa.topMargin=10;
	        linear.setLayoutParams(lpa);
	        linear.setPadding(5, 5, 5, 5);
	        linear.setMinimumHeight(20);
	        linear.setGravity(Gravity.CENTER_HORIZONTAL);
	        linear.setBackgroundResource(R.drawable.boton2);
	        ViewGroup.LayoutParams lparams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			        ViewGroup.LayoutParams.WRAP_CONTENT);
	        if (mpf!=null)
	        {
	        ImageView img2 = new ImageView(this);
	        img2.setImageResource(R.drawable.fallo);
	        img2.setMaxHeight(25);
	        img2.setAdjustViewBounds(true);
	        linear.addView(img2);
	        TextView mitv3 = new TextView(this);
	    	mitv3.setTextColor(Color.BLACK);
	    	mitv3.setTextSize(18);
	    	mitv3.setLayoutParams(lparams2);
	    	mitv3.setPadding(3, 0, 20, 0);
	    	mitv3.setText(" "+mpf);
	    	linear.addView(mitv3);
	        }
	        if (mpt!=null)
	        {
	        ImageView img3 = new ImageView(this);
	        img3.setImageResource(R.drawable.wait);
	        img3.setMaxHeight(25);
	        img3.setAdjustViewBounds(true);
	        linear.addView(img3);
	        TextView mitv4 = new TextView(this);
	    	mitv4.setTextColor(Color.BLACK);
	    	mitv4.setTextSize(18);
	    	mitv4.setLayoutParams(lparams2);
	    	mitv4.setPadding(3, 0, 20, 0);
	    	mitv4.setText(" "+mpt);
	    	linear.addView(mitv4);
	        }
	        if (mpp!=null)
	        {
	        ImageView img4 = new ImageView(this);
	        img4.setImageResource(R.drawable.quest);
	        img4.setMaxHeight(25);
	        img4.setAdjustViewBounds(true);
	        linear.addView(img4);
	        TextView mitv5 = new TextView(this);
	    	mitv5.setTextColor(Color.BLACK);
	    	mitv5.setTextSize(18);
	    	mitv5.setLayoutParams(lparams2);
	    	mitv5.setPadding(3, 0, 20, 0);
	    	mitv5.setText(" "+mpp);
	    	linear.addView(mitv5);
	        }
	        
	        llItemsMp.addView(linear);
	        // Parametros de las LinearLayouts que contendran a los participantes
	        LinearLayout.LayoutParams lpa2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	       
	        // With no player blocks, a single "mperror2" message replaces the player list.
	        if ((datostmp.length<=1))
	        {	
	        	TextView mitv = new TextView(this);
	    		mitv.setTextColor(Color.YELLOW);
	    		mitv.setTextSize(20);
	    		mitv.setGravity(Gravity.CENTER_VERTICAL);
	    		mitv.setLayoutParams(lparams);
	    		mitv.setPadding(5, 5, 5, 5);
	    		mitv.setText(getApplicationContext().getResources().getString(R.string.mperror2));
	    		llItemsMp.addView(mitv);
	    		
	        	
	        }
	        else
	        {
	        TextView mitvj = new TextView(this);
	        mitvj.setTextColor(Color.YELLOW);
	        mitvj.setTextSize(22);
	        mitvj.setGravity(Gravity.CENTER_HORIZONTAL);
	        mitvj.setLayoutParams(lparams);
	        mitvj.setPadding(5, 5, 5, 5);
	        mitvj.setText(getApplicationContext().getResources().getString(R.string.jugadorespart)+": ");
	        llItemsMp.addView(mitvj);
	        
	        // i starts at 1, so the displayed rank equals the block index, for example "1. ana -
	        // ".
	        for (int i=1;i<datostmp.length;i++) // los jugadores empiezan en el segundo bloque separado por %
	        {	
	        	// datostmp[i] = jugador;puntos;estado
	        	String[] data=datostmp[i].split(";");
	        	
	        	 // LinearLayout2 carries the player's name, so the click listener can read which
	        	 // row was tapped from the view itself.
	        	 LinearLayout2 linear1 = new LinearLayout2(this);
	        	 linear1.setOrientation(LinearLayout.HORIZONTAL);
	        	    // lpa2 is one shared params object; setting the same margins on every pass
	        	    // leaves every row and the ad container with equal margins.
	        	    lpa2.setMargins(2, 2, 2, 2);
	        	    linear1.setLayoutParams(lpa2);
	        	    linear1.setBackgroundColor(0xaa000000);
	        	    linear1.setPadding(5, 2, 5, 2);
	        	    linear1.setUsuario(data[0]);
	        	    llItemsMp.addView(linear1);
	        		TextView mitv = new TextView(this);
	        		mitv.setTextColor(Color.WHITE);
	        		mitv.setTextSize(20);
	        		mitv.setGravity(Gravity.CENTER_VERTICAL);
	        		mitv.setLayoutParams(lparams);
	        		mitv.setPadding(5, 0, 0, 0);
	        		// A row whose name matches the stored "iduser" is drawn smaller, marked with
	        		// "tu", and disables joining.
	        		if (data[0].equals(prefs.getString("iduser", ""))) {
	        			mitv.setTextSize(16);
	        			puedejugar=false;
	        			
	        			mitv.setText(String.valueOf(i)+". "+ data[0]+" ("+ getApplicationContext().getResources().getString(R.string.tu) + ") - ");
	        		}
	        		else mitv.setText(String.valueOf(i)+". "+ data[0] + " - ");
	        		linear1.addView(mitv);
	        		TextView mitv3 = new TextView(this);
	        		mitv3.setTextColor(Color.YELLOW);
	        		mitv3.setTextSize(26);
	        		mitv3.setGravity(Gravity.CENTER_VERTICAL);
	        		mitv3.setLayoutParams(lparams);
	        		mitv3.setPadding(5, 0, 5, 0);
	        		mitv3.setText(data[1]);
	        		linear1.addView(mitv3);
	        		
	        		ViewGroup.LayoutParams lparams21 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	        		        ViewGroup.LayoutParams.FILL_PARENT);
	        		TextView mitv2 = new TextView(this);
	        		mitv2.setTextColor(Color.RED);
	        		mitv2.setTextSize(18);
	        		mitv2.setGravity(Gravity.RIGHT);
	        		mitv2.setLayoutParams(lparams21);
	        		mitv2.setPadding(0, 0, 15, 0);
	        		// "pendiente" and "jugado" are shown as localized strings, and any other state
	        		// is shown as received.
	        		if (data[2].equals("pendiente")) mitv2.setText(getApplicationContext().getResources().getString(R.string.nojugado));
	        		else if (data[2].equals("jugado")) mitv2.setText(getApplicationContext().getResources().getString(R.string.jugado));
	        		else mitv2.setText(data[2]);
	        		linear1.addView(mitv2);
	        		linear1.setOnClickListener(new View.OnClickListener() {
	        	        public void onClick(View v) {
	        	        	LinearLayout2 vg2=(LinearLayout2)v;
	        	        	Intent intent = new Intent(MTMPResult.this, MTUsuario.class); 
	        	        	intent.putExtra("user",vg2.getUsuario()); 
	        	        	startActivity(intent);	     
	        	        }
	        	      });
	        	    
	        }
	        	
	        }
	        // Caja negra
	        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	        // Container for the banner, added between the player list and the buttons.
	        LinearLayout layout = new LinearLayout(this);
		    layout.setLayoutParams(lpa2);
		    llItemsMp.addView(layout);
		    layout.addView(adView);
		    AdRequest request = new AdRequest();
		    request.addTestDevice("YOUR_TEST_DEVICE_ID");     
		    // The ad request is sent only when MTActivity.PRUEBAS is false.
		    if (!MTActivity.PRUEBAS) adView.loadAd(request);
		    // Fin de caja negra
		      
		    
		    if (datospar[2].equals("fin")) {
		    	// A finished match can never be joined, whatever field 4 says.
		    	puedejugar=false;
	        }
		    
		    // The play button appears only when field 4 is "s" and puedejugar survived both
		    // checks. With the example reply, field 4 is "n", so no button is shown.
		    if (datospar[4].equals("s") && puedejugar) {
		    	Button btnJugar= new Button(this);
		    	btnJugar.setTextColor(Color.BLACK);
		    	btnJugar.setTextSize(22);
		    	btnJugar.setGravity(Gravity.CENTER_HORIZONTAL);
		    	btnJugar.setBackgroundResource(R.drawable.boton1);
		    	btnJugar.setLayoutParams(lparams3);
		    	btnJugar.setText(getApplicationContext().getResources().getString(R.string.jugarpar) + "! ");
		    	llItemsMp.addView(btnJugar);
		    	btnJugar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Comprobamos los créditos
						int credits=prefs.getInt("timeout", 0);
						// Credits are read from the "timeout" preference and 175 is subtracted
						// before the check; the preference itself is not changed here. A stored
						// 180 gives 5, which is below 10 and opens the dialog. A stored 200 gives
						// 25 and sends the join request.
						credits=credits-175;
						if (credits<10) {
							dialog = new Dialog(esto);
							dialog.setContentView(R.layout.sincredits);
				 		    dialog.setTitle(getApplication().getResources().getString(R.string.sincreditos));
				 			dialog.setCancelable(true);
				 			TextView tvc=(TextView)dialog.findViewById(R.id.txtSincred);
				 			// The message shows the required 10 and the value left after
				 			// subtracting, which can be negative.
				 			tvc.setText(esto.getResources().getString(R.string.sincreditos2) + " 10 " + esto.getResources().getString(R.string.sincreditos3) + " " + credits);
				 			Button button=(Button)dialog.findViewById(R.id.btnCerrar);
				 	        button.setOnClickListener(new View.OnClickListener() {             
				 	            @Override
				 	            public void onClick(View v) {
				 	                dialog.dismiss();
				 	            }
				 	        });
				 	       dialog.show();
						}
						else {
							// The server answers this request with an "MP_ENTER" broadcast, which
							// entrar handles.
							Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
							miintent.putExtra("tipo", "mp_enter");
							miintent.putExtra("server", prefs.getString("server", ""));
							miintent.putExtra("iduser", prefs.getString("iduser", ""));
							miintent.putExtra("idmp", idmp);
							startService(miintent);
						}
					}
				});
		    }
		    // Botón de compartir
		    Button btnShare= new Button(this);
	    	// The share button is added for every parsed match, finished or not.
	    	btnShare.setTextColor(Color.BLACK);
	    	btnShare.setTextSize(22);
	    	btnShare.setGravity(Gravity.CENTER_HORIZONTAL);
	    	btnShare.setBackgroundResource(R.drawable.boton1);
	    	btnShare.setLayoutParams(lparams3);
	    	btnShare.setText(getApplicationContext().getResources().getString(R.string.enviarpart));
	    	llItemsMp.addView(btnShare);
	    	btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
					sharingIntent.setType("text/plain"); 
					// The shared text wraps the match code, datospar[1], between two localized
					// strings.
					String shareBody = getApplication().getResources().getString(R.string.txtsharecod1) + datospar[1] + " \r " + getApplication().getResources().getString(R.string.txtsharecod2);
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Metal Trivia"); 
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody); 
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				
				}
			});
			
	    	        
		     // Box holding the state, winner, creator and code lines.
		     LinearLayout linear2 = new LinearLayout(this);
		     linear2.setOrientation(LinearLayout.VERTICAL);
			    LinearLayout.LayoutParams lpa3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    lpa3.setMargins(2, 7, 2, 2);
			    linear2.setLayoutParams(lpa3);
			    linear2.setBackgroundColor(0xaa000000);
			    linear2.setPadding(5, 2, 5, 5);
			    llItemsMp.addView(linear2);
			
		    String estado; 	
		    // "fin" maps to "acabada" and any other state to "pendiente". The next line then
		    // overrides both with "esperandojug" when there are no players, even for a finished
		    // match.
		    if (datospar[2].equals("fin")) estado=getApplicationContext().getResources().getString(R.string.acabada); else estado=getApplicationContext().getResources().getString(R.string.pendiente);
		    if ((datostmp.length<=1)) estado=getApplicationContext().getResources().getString(R.string.esperandojug);
			TextView mitv = new TextView(this);
	        mitv.setTextColor(Color.WHITE);
	        mitv.setShadowLayer(1, 3, 3, Color.BLACK);
	        mitv.setTextSize(20);
	        mitv.setGravity(Gravity.CENTER_VERTICAL);
	        mitv.setLayoutParams(lparams);
	        mitv.setPadding(5, 25, 0, 0);
	        mitv.setText(getApplicationContext().getResources().getString(R.string.estado) + ": " +estado);
	        linear2.addView(mitv);
	        
		    // The winner line is skipped when field 3 is "-".
		    if (!datospar[3].equals("-")){
	    		TextView mitv1 = new TextView(this);
	            mitv1.setTextColor(Color.WHITE);
	            mitv1.setShadowLayer(1, 3, 3, Color.BLACK);
	            mitv1.setBackgroundColor(0x66EFEFEF);
	            mitv1.setTextSize(24);
	            mitv1.setGravity(Gravity.CENTER_VERTICAL);
	            mitv1.setLayoutParams(lparams);
	            mitv1.setPadding(5, 5, 0, 0);
	            mitv1.setText(getApplicationContext().getResources().getString(R.string.ganador) + ": " +datospar[3]);
	            linear2.addView(mitv1);
	        }
		    TextView mitv1 = new TextView(this);
	        mitv1.setTextColor(Color.WHITE);
	        mitv1.setShadowLayer(1, 3, 3, Color.BLACK);
	        mitv1.setTextSize(20);
	        mitv1.setGravity(Gravity.CENTER_VERTICAL);
	        mitv1.setLayoutParams(lparams);
	        mitv1.setPadding(5, 5, 0, 0);
	        mitv1.setText(getApplicationContext().getResources().getString(R.string.creador) + ": " +datospar[0]);
	        // Tapping the creator line opens that user's profile, just as tapping a player row
	        // does.
	        mitv1.setOnClickListener(new View.OnClickListener() {
        	        public void onClick(View v) {
        	        	Intent intent = new Intent(MTMPResult.this, MTUsuario.class); 
        	        	intent.putExtra("user", datospar[0]); 
        	        	startActivity(intent);
        	        }
        	      });
	        
	        linear2.addView(mitv1);
	        TextView mitv2 = new TextView(this);
	        mitv2.setTextColor(Color.WHITE);
	        mitv2.setShadowLayer(1, 3, 3, Color.BLACK);
	        mitv2.setTextSize(20);
	        mitv2.setGravity(Gravity.CENTER_VERTICAL);
	        mitv2.setLayoutParams(lparams);
	        mitv2.setPadding(5, 5, 0, 0);
	        mitv2.setText(getApplicationContext().getResources().getString(R.string.codigo) + ": " +datospar[1]);
	        linear2.addView(mitv2);
	    } catch (Exception e) {tostada(getApplicationContext().getResources().getString(R.string.nocon));}
      
	}
	/**
	 * Shows msg as a long Toast on the application context.
	 */
	public void tostada(String msg) { //crea una tostada con el mensaje indicado
	    	Toast toast1 = Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_LONG);
	    	toast1.show(); // muestra la tostada
	    }
	     /**
	      * LinearLayout with one extra string, used to tag each player row with its user name for
	      * the row click handler.
	      */
	     class LinearLayout2 extends LinearLayout{
	  		String usuario;
	  		public String getUsuario(){
	  			return this.usuario;
	  		}
	  		public void setUsuario(String u){
	  			this.usuario=u;
	  		}

	  		public LinearLayout2(Context context) {
	  			super(context);
	  		}
	  	}
}
