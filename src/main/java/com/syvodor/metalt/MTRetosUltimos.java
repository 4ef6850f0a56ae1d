/*
 * Shows the latest challenges as stacked score cards built from a service reply. onCreate
 * registers intentReceiver for the "ULTIMOS_RETOS" broadcast, then starts MTConsulta with tipo
 * "ultimos_retos" and the stored server. The receiver turns the "CADENA" extra into one card per
 * record inside llRetos. Each card has two rows, one per player, with an avatar, a name that opens
 * MTUsuario when tapped, a trophy for the higher score, and a score or status label. Cancel leads
 * to MTRetar, Back leads to MTActivity, and onDestroy unregisters the receiver.
 */
package com.syvodor.metalt;

import android.app.Activity;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * The context field c is set to the activity in onCreate and is used to build every view the
 * receiver creates, so cards can only be built once onCreate has run.
 */
public class MTRetosUltimos extends Activity {
	SharedPreferences prefs;
	Context c;
	Button btnCancelar;
    LinearLayout llRetos;
    EditText txtRetarj;
    private AdView adView;
	IntentFilter intentFilter;
    
	/**
	 * Card container that keeps a record's id, type, creator and both player names next to its
	 * views; the fields are filled from the parsed record when the card is built.
	 */
	class LinearLayout2 extends LinearLayout{
		
        String tipo;
        String user1;
        String user2;
        String creador;
        String idr;

		public String getTipo() {
			return tipo;
		}

		public void setTipo(String value) {
			this.tipo = value;
		}
		
		public String getUser1() {
			return user1;
		}

		public void setUser1(String value) {
			this.user1 = value;
		}

		public String getUser2() {
			return user2;
		}

		public void setUser2(String value) {
			this.user2 = value;
		}

		public String getCreador() {
			return creador;
		}

		public void setCreador(String value) {
			this.creador = value;
		}
		
		public String getIdr() {
			return idr;
		}

		public void setIdr(String value) {
			this.idr = value;
		}
     		
		public LinearLayout2(Context context) {
	        super(context);
	    }
	}
	
    /**
     * Handles the service's "ULTIMOS_RETOS" reply. The "CADENA" extra is read without a null
     * check, so a broadcast with this action must carry it.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		
    		if ( intent.getAction().equals( "ULTIMOS_RETOS" )){
    		
    			String resp = intent.getExtras().getString("CADENA");
    			// Old cards are removed first, so each reply replaces the list rather than adding
    			// to it.
    			llRetos.removeAllViews();
    		    			
    			// An empty reply shows a single sinretos message instead of any cards.
    			if(resp.equals("")){
    				
    				LinearLayout.LayoutParams lpa= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    				TextView mitv=new TextView(c);
       	        	mitv.setTextColor(Color.WHITE);
       	        	mitv.setShadowLayer(1, 2, 2, Color.BLACK);
       	        	mitv.setTextSize(18);
       	        	mitv.setLayoutParams(lpa);
       	        	mitv.setPadding(15,20,15,15);
       	        	mitv.setText(getApplication().getResources().getText(R.string.sinretos));
       	        	llRetos.addView(mitv);
       	        	
    			} else {
    				
	    			// Records are separated by "%" and fields by ";". The -1 limit keeps trailing
	    			// empty fields, so a record whose last field is empty still counts 10 fields.
	    			// Records with fewer than 10 fields are skipped without a card.
	    			String[] cadar=resp.split("%");
		       	
	    			for(int i=0;i<cadar.length;i++){
	    				
		       			String[] datos=cadar[i].split(";", -1);
		       			
		       			if(datos.length<10){
		       				continue;
		       			}
		    				
		       			final String user1;
			        	final String user2;
			        	String avatar1;
			        	String avatar2;
			        	int puntos1=0;
			        	int puntos2=0;
			        	String estado2;
			        	String estado1;
		    				
			        	// Fields by index: 0 id, 1 first player, 2 type, 3 first avatar, 4 and 5
			        	// the two scores, 6 the status shown on the second row, 7 second player, 8
			        	// the status shown on the first row, 9 second avatar.
			        	user1=datos[1];
			        	user2=datos[7];
			        	avatar1=datos[3];
			        	avatar2=datos[9];
			        	// Scores that fail to parse stay 0. Both parses share one try, so a bad
			        	// field 4 leaves both scores at 0, while a bad field 5 keeps the first
			        	// score. For example, "12" and "x" give 12 and 0.
			        	try {
			        		puntos1=Integer.parseInt(datos[4]);
			        		puntos2=Integer.parseInt(datos[5]);
			        	} catch (Exception e){
			        	}	
   	
			        	estado2=datos[6];
			        	estado1=datos[8];
		        	
			        	LinearLayout2 linear=new LinearLayout2(c);
			        	linear.setOrientation(LinearLayout.VERTICAL);
			        	// One params object with margins 2,5,5,5 is shared by the card and both of
			        	// its rows, so editing it changes all three.
			        	LinearLayout.LayoutParams lpa= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			        	lpa.setMargins(2,5,5,5);
			        	linear.setLayoutParams(lpa);
			        	linear.setBackgroundColor(0x330000ff);
			        	linear.setBackgroundResource(R.drawable.versus);
			        	linear.setPadding(5, 5, 5, 5);
			        	linear.setIdr(datos[0]);
			        	linear.setCreador(user1);
			        	linear.setTipo(datos[2]);
			        	linear.setUser1(user1);
			        	linear.setUser2(user2);
		        	
			        	// The card is attached before its rows are filled; the rows are then added
			        	// in order, first player above second.
			        	llRetos.addView(linear);
			        	// Name labels use wrap width and fill height. Score labels use fill width
			        	// with right gravity, which pushes them to the right edge of the row.
			        	ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
			        	ViewGroup.LayoutParams lparams2=new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			        	
			        	LinearLayout linear2=new LinearLayout(c);
			        	linear2.setOrientation(LinearLayout.HORIZONTAL);
			        	linear2.setLayoutParams(lpa);
			        	linear2.setBackgroundColor(0x11cc00cc);
			        	linear2.setPadding(0,5,5,5);
			        	ImageView imgavatar2=new ImageView(c);
			        	// The avatar field is a drawable resource name looked up at runtime;
			        	// getIdentifier returns 0 when no drawable has that name.
			        	int resID2 = getResources().getIdentifier(avatar1, "drawable",  MTRetosUltimos.this.getPackageName());
			        	imgavatar2.setMaxHeight(50);
			        	imgavatar2.setMaxWidth(70);
			        	imgavatar2.setAdjustViewBounds(true);
			        	imgavatar2.setImageResource(resID2);
			        	linear2.addView(imgavatar2);
        	
					   	TextView  mitva=new TextView(c);
					   	mitva.setTextColor(Color.BLACK);
					   	mitva.setTextSize(20);
					   	mitva.setGravity(Gravity.LEFT);
					   	mitva.setLayoutParams(lparams); 
					   	mitva.setPadding(8,0,5,0);
					
					   	mitva.setText(user1);
					   	linear2.addView(mitva);
					   	// Tapping a name opens MTUsuario with the label's text as the "user"
					   	// extra, which that screen reads in onCreate.
					   	mitva.setOnClickListener(new View.OnClickListener() {
					   		public void onClick(View v) {
					   			TextView tv=(TextView)v;
					   			
					   			Intent intent= new Intent(MTRetosUltimos.this, MTUsuario.class);
					        	intent.putExtra("user", tv.getText().toString());
					        	startActivity(intent);
					   		}
					   	});
					   	// The trophy goes only to a strictly higher score. With 12 vs 9 the first
					   	// row gets it; with 10 vs 10 neither row does.
					   	if(puntos1>puntos2){
		       	        	ImageView imgcopa=new ImageView(c);
		       	        	imgcopa.setPadding(10,5,0,0);
		       	        	imgcopa.setImageResource(R.drawable.trophy);
		       	        	linear2.addView(imgcopa);
		       	        }        
					   	// "pendiente" hides the score label. "jugando" replaces the first player's
					   	// score with smaller green jugandoahora text. Any other status shows the
					   	// number.
					   	if(!estado1.equals("pendiente")){
       	        	
					   		TextView  mitvp=new TextView(c);
					   		mitvp.setTextColor(Color.YELLOW);
					   		mitvp.setTextSize(28);
					   		mitvp.setGravity(Gravity.RIGHT);
					   		mitvp.setLayoutParams(lparams2); 
					   		mitvp.setPadding(8,0,2,0);
					   		if(estado1.equals("jugando")){
					   			mitvp.setTextSize(18);
					   			mitvp.setTextColor(0xff66ff66);
					   			mitvp.setText(getApplication().getResources().getText(R.string.jugandoahora));
					   		} else {
					   			mitvp.setText(String.valueOf(puntos1));
					   		}
					   		mitvp.setShadowLayer(1, 2, 2, Color.BLACK);
					   		linear2.addView(mitvp);
					   	}
					   	
					   	linear.addView(linear2);
			        	
					   	// The second row mirrors the first, using fields 7, 9 and 5 and the status
					   	// from field 6. Unlike the first row, it has no "jugando" case.
					   	LinearLayout linear3=new LinearLayout(c);
		        	
					   	linear3.setOrientation(LinearLayout.HORIZONTAL);
					   	linear3.setLayoutParams(lpa);
					   	linear3.setBackgroundColor(0x11cc00cc);
					   	linear3.setPadding(0,5,5,5);
       	
					   	ImageView imgavatar3=new ImageView(c);
       		
					   	depura("avatar2: " + avatar2);
					   	int resID3 = getResources().getIdentifier(avatar2, "drawable",  MTRetosUltimos.this.getPackageName());
					   	
					   	imgavatar3.setMaxHeight(50);
					   	imgavatar3.setMaxWidth(70);
					   	imgavatar3.setAdjustViewBounds(true);   		
					   	imgavatar3.setImageResource(resID3);
					   	linear3.addView(imgavatar3);
        	
					   	TextView mitva1=new TextView(c);
					   	mitva1.setTextColor(Color.BLACK);
					   	mitva1.setTextSize(20);
					   	mitva1.setGravity(Gravity.LEFT);
					   	mitva1.setLayoutParams(lparams); 
			       	        	
					   	mitva1.setPadding(8,0,5,0);
			
					   	mitva1.setTextColor(Color.BLACK);
					   	mitva1.setTextSize(20);
					   	mitva1.setGravity(Gravity.LEFT);
					   	mitva1.setLayoutParams(lparams); 
		       	      
					   	mitva1.setPadding(8,0,5,0);
        	   
					   	mitva1.setText(user2);
					   	mitva1.setOnClickListener(new View.OnClickListener() {
					   		public void onClick(View v) {
					   			TextView tv=(TextView)v;
					   			
					   			Intent intent= new Intent(MTRetosUltimos.this, MTUsuario.class);
					        	intent.putExtra("user", tv.getText().toString());
					        	startActivity(intent);
					   		}
					   	});
					   	linear3.addView(mitva1);
	
					   	// Mirror of the first trophy check: with 9 vs 12 the trophy lands on this
					   	// row.
					   	if(puntos2>puntos1){
	       	        	ImageView imgcopa=new ImageView(c);
	       	        	imgcopa.setPadding(10,5,0,0);
	       	        	imgcopa.setImageResource(R.drawable.trophy);
	       	        	linear3.addView(imgcopa);
					   	}        
					   	// For the second row, only "pendiente" hides the score; every other
					   	// status, "jugando" included, shows puntos2.
					   	if(!estado2.equals("pendiente")){
		    	        	TextView  mitvp1=new TextView(c);
			   	        	mitvp1.setTextColor(Color.YELLOW);
			   	        	mitvp1.setTextSize(28);
			   	        	mitvp1.setGravity(Gravity.RIGHT);
			   	        	mitvp1.setLayoutParams(lparams2); 
			   	        	mitvp1.setPadding(8,0,2,0);

			   	        	mitvp1.setText(String.valueOf(puntos2));
			   	        	mitvp1.setShadowLayer(1, 2, 2, Color.BLACK);
			   	        	linear3.addView(mitvp1);
					   	}
	
					   	linear.addView(linear3);
	    								
	    			}
    			}    			
        	}
	    }
	};
    
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// The no-title feature has to be requested before setContentView, which is why it comes
    	// first.
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE); // set the window to no title
    	setContentView(R.layout.retosultimos);
    	
    	c = this;
    	
    	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    	// The banner is added to adLayout only when the "enablesound" preference is the string
    	// "true"; otherwise adView stays null.
    	if(prefs.getString("enablesound", "").equals("true")){
    		
			  adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			   
			  LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
			      
			  // Add the adView to it
			  layoutad.addView(adView);
			   
			  // Initiate a generic request to load it with an ad
			  AdRequest request = new AdRequest();
		      request.addTestDevice("YOUR_TEST_DEVICE_ID");
			  adView.loadAd(request);   		
    	}
    	
     	// Cancel opens MTRetar and closes this screen, so Back from MTRetar does not return here.
     	btnCancelar=(Button)findViewById(R.id.btnCancelar);
     	btnCancelar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
    		    Intent intent= new Intent(MTRetosUltimos.this, MTRetar.class);
 				startActivity(intent);
 				finish();
			}
	    });
     	
	    llRetos=(LinearLayout)findViewById(R.id.llRetos);
	    
		intentFilter = new IntentFilter();
		intentFilter.addAction("ULTIMOS_RETOS");
		
		// The receiver is registered before the service starts, so the reply broadcast already has
		// a listener when it arrives.
		this.registerReceiver(intentReceiver, intentFilter);
			
		// MTConsulta receives the query type and the "server" preference (an empty string if
		// unset). Its answer comes back as the ULTIMOS_RETOS broadcast handled above.
		Intent miintent = new Intent(this.getBaseContext(), MTConsulta.class);
		miintent.putExtra("tipo","ultimos_retos");
		miintent.putExtra("server",prefs.getString("server", ""));
		this.startService(miintent);
		
    }
    
    
    /**
     * Back opens MTActivity and finishes, instead of returning to the screen that started this
     * one.
     */
    @Override
    public void onBackPressed() {
 	   
 	   Intent intent= new Intent(this, MTActivity.class);
		startActivity(intent);	
		finish();
	   
    }

    // Debug output, currently a no-op
    public void depura(String que, String que2){
    }
    
    // Debug output, currently a no-op
    public void depura(String que){
    }
    
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The catch ignores that case so destruction completes.
     */
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	
    	if(intentReceiver!=null){
    	
	    	try{
	    		unregisterReceiver(intentReceiver);
	    	} catch (IllegalArgumentException e){
	    		
	    	}
    	}

    }
    
}
