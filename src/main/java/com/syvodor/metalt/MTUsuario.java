/*
 * Shows one player's profile, looked up by the "user" extra. onCreate displays the name and
 * registers intentReceiver for "PETICION_USER" and "PETICION_FOTO" and intentReceiver2 for
 * "PETICION_FOTO". It then starts MTConsulta with tipo "petic_user", the server and the name.
 * intentReceiver fills the points line and favourite group from the "CADENA" reply, and adds a
 * bitmap for "PETICION_CIUDADES". intentReceiver2 appends a card per photo broadcast with city,
 * country, hit rate and votes. The Retar button, hidden on the user's own profile, opens MTRetar
 * for this player.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * userp is the viewed player's name. It is read once in onCreate and reused for the query, the
 * own-profile check and the challenge.
 */
public class MTUsuario extends Activity {

	SharedPreferences prefs;
	LinearLayout llItemsUser;
	TextView txtusuario;
	TextView txtuscipa;
	Context c;
	Button btnCancelar;
	Button btnRetar;
	String userp;
	TextView tvGrupofav;
	TextView tvGrupofav2;
	IntentFilter intentFilter;
	IntentFilter intentFilter2;
	ImageView imgGrupo;
	
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
	 	
		@Override
	 	public void onReceive(Context context, Intent intent) {
			
			if ( intent.getAction().equals( "PETICION_CIUDADES" )  ){	
	    			
				// The bitmap arrives as a Parcelable extra; a null one adds nothing to the list.
				Bitmap mibm = intent.getExtras().getParcelable("mibm");
		    		
		        if(mibm!=null){
			        	
			        ImageView miiv=new ImageView(c);
		            miiv.setImageBitmap(mibm);
		            miiv.setAdjustViewBounds(true);
			        miiv.setMaxHeight(180);
			        miiv.setMaxWidth(350);
		            miiv.setPadding(10, 10, 10, 10);
	        		llItemsUser.addView(miiv);
	        		
		        }		        
			}
			
			if (intent.getAction().equals("PETICION_USER")){
	    			
				String resp=intent.getExtras().getString("CADENA");
				// An empty reply changes nothing. Otherwise the reply is split on "%%". With three
				// or more parts, parts 0 and 1 fill the points line and part 2 is the favourite
				// group. With fewer parts, only part 0 and the points label are shown, so a second
				// part is dropped.
				if(!resp.equals("")){
					
					String[] respa=resp.split("%%");					

                    // Each grupos entry is split on ";" into a key, compared with the favourite
                    // group, and a drawable name at index 1.
                    MTComunes comun=new MTComunes();
                    String[] grupos=comun.getGrupos(MTUsuario.this.getApplication().getResources().getString(R.string.elige));					
					
					if(respa.length>2){
						
						LinearLayout linear=new LinearLayout(c);
				      	linear.setOrientation(LinearLayout.VERTICAL);
				      	ViewGroup.LayoutParams lpa=new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				      	linear.setLayoutParams(lpa);
				      	linear.setBackgroundColor(0xcc00cc);
				      	llItemsUser.addView(linear);
									
				      	// Html.fromHtml is applied twice: the first pass turns entities into
				      	// characters and the second renders the result. So "&amp;ntilde;" ends up
				      	// as ñ.
				      	txtuscipa.setText( Html.fromHtml( Html.fromHtml(respa[0] + " " +  MTUsuario.this.getApplication().getResources().getString(R.string.puntos) + " - " + respa[1]).toString() ));
                        tvGrupofav2.setText( Html.fromHtml( Html.fromHtml(respa[2]).toString() ));
                        
                        String grupof=respa[2];
                        
                        // Keys are compared as plain characters, so these entities are replaced
                        // with their characters first; any other entity stays as written. For
                        // example, "Se&ntilde;al" becomes "Señal".
                        grupof = grupof.replaceAll("&yuml;", "\u00ff");
                        grupof = grupof.replaceAll("&ntilde;", "\u00f1");
                        grupof = grupof.replaceAll("&oacute;", "\u00f3");
                        grupof = grupof.replaceAll("&ntilde;", "\u00f1");
                        grupof = grupof.replaceAll("&uuml;", "\u00fc");
                        grupof = grupof.replaceAll("&ouml;", "\u00f6");
                        
                        String txtgr="-";
                        
                	 	// The lookup stops at the first matching key, and a matching entry must
                	 	// contain ";" or indexing 1 throws. With no match, txtgr stays "-", which
                	 	// names no drawable, so getIdentifier returns 0.
                	 	for (int m=0;m<grupos.length;m++){
                	 		
                	 		String[] grupo=grupos[m].split(";");
                	 		
                	 		if(grupo[0].equals(grupof)){
                	 			
                	 			txtgr=grupo[1];
                	 			
                	 			break;
                	 		}
                	 		
                	 	}
                        
                        int resID = getResources().getIdentifier(txtgr, "drawable",  MTUsuario.this.getPackageName());
                        imgGrupo.setImageResource(resID);
					} else {
                    	txtuscipa.setText(respa[0] + " " +  MTUsuario.this.getApplication().getResources().getString(R.string.puntos));
					}					
				}
			}
	 	}
	};

	/**
	 * Builds one stats card per "PETICION_FOTO" broadcast and appends it to llItemsUser, so cards
	 * pile up in arrival order.
	 */
	private BroadcastReceiver intentReceiver2 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
				
			if ( intent.getAction().equals( "PETICION_FOTO" )){	
	    			
				Bitmap mibm = intent.getExtras().getParcelable("mibm");
					
				if(mibm!=null){
					
					LinearLayout linear=new LinearLayout(c);
			        linear.setOrientation(LinearLayout.HORIZONTAL);
			        ViewGroup.LayoutParams lpa=new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			        linear.setLayoutParams(lpa);
			        linear.setBackgroundColor(0xcc00cc);
			        
			        LinearLayout linear2=new LinearLayout(c);
			        linear2.setOrientation(LinearLayout.VERTICAL);
	                linear2.setLayoutParams(lpa);
			      
	                ViewGroup.LayoutParams lparams=new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
			        
			        TextView mitv=new TextView(c);
				    mitv.setTextColor(Color.YELLOW);
				    mitv.setTextSize(24);
		            mitv.setGravity(Gravity.CENTER_VERTICAL);
		            mitv.setLayoutParams(lparams); 
		            mitv.setText(intent.getExtras().getString("ciudad"));
		            linear2.addView(mitv);
			      
		            TextView mitv2=new TextView(c);
		            mitv2.setTextColor(Color.WHITE);
		            mitv2.setTextSize(16);
		            mitv2.setGravity(Gravity.CENTER_VERTICAL);
		            mitv2.setLayoutParams(lparams); 
		            // The country text is decoded twice, like the points line, so encoded entities
		            // render as characters.
		            mitv2.setText(Html.fromHtml(Html.fromHtml(intent.getExtras().getString("pais")).toString()));
		            linear2.addView(mitv2);
		      
		            // total and aciertos arrive as strings; a non-numeric value makes parseInt
		            // throw NumberFormatException inside onReceive. The rate uses integer
		            // division: 7 of 20 gives 35, 1 of 3 gives 33, and a total of 0 gives 0
		            // instead of dividing by zero.
		            int tot= Integer.parseInt(intent.getExtras().getString("total"));
		            int aci= Integer.parseInt(intent.getExtras().getString("aciertos"));
		      
		            int porcac=0;
		      
		            if(tot!=0){
		            	porcac=(aci*100) / tot;
		            }
		            
		            TextView mitv4=new TextView(c);
		            mitv4.setTextColor(Color.WHITE);
		            mitv4.setTextSize(22);
		            mitv4.setGravity(Gravity.CENTER_VERTICAL);
		            mitv4.setLayoutParams(lparams); 
		            mitv4.setText(MTUsuario.this.getApplication().getResources().getString(R.string.aciertos) + ": " + porcac + " %");
		            linear2.addView(mitv4);

		            TextView mitv3=new TextView(c);
		            mitv3.setTextColor(Color.WHITE);
		            mitv3.setTextSize(20);
		            mitv3.setGravity(Gravity.CENTER_VERTICAL);
		            mitv3.setLayoutParams(lparams); 
		            mitv3.setText(MTUsuario.this.getApplication().getResources().getString(R.string.votos) + ": " + intent.getExtras().getString("votos"));
		            
		            
		            linear2.addView(mitv3);

		            linear.addView(linear2);
			        
		            llItemsUser.addView(linear);
			        
	            }
			 }
		  }
	};    
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE); // set the window to no title
       setContentView(R.layout.usuario);

       c=this;
       // The launching intent must carry extras with "user"; MTRetosUltimos supplies the tapped
       // name.
       userp=getIntent().getExtras().getString("user");
       
   	   prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
       
		txtusuario=(TextView)findViewById(R.id.txtusuario);
		// Double decoding turns an entity-encoded name into readable characters.
		txtusuario.setText(Html.fromHtml(Html.fromHtml(userp).toString()));
		
		txtuscipa=(TextView)findViewById(R.id.txtuscipa);
    	
	    tvGrupofav=(TextView)findViewById(R.id.tvGrupofav);
	    tvGrupofav2=(TextView)findViewById(R.id.tvGrupofav2);
	    imgGrupo=(ImageView)findViewById(R.id.imgGrupo);
	    
		llItemsUser=(LinearLayout)findViewById(R.id.llItemsUser);
		
		intentFilter = new IntentFilter();
		intentFilter.addAction("PETICION_USER");
		intentFilter.addAction("PETICION_FOTO");

		// This filter also lists PETICION_FOTO, so that action reaches both receivers.
		// intentReceiver has no branch for it, so only intentReceiver2 builds the card.
		this.registerReceiver(intentReceiver, intentFilter);
		intentFilter2 = new IntentFilter("PETICION_FOTO");
		this.registerReceiver(intentReceiver2, intentFilter2);
						
       	// The query starts after both receivers are registered, so its replies find a listener.
       	Intent miintent = new Intent(this.getBaseContext(), MTConsulta.class);
    	miintent.putExtra("tipo","petic_user");
    	miintent.putExtra("server",prefs.getString("server",""));
    	miintent.putExtra("userp",userp);
    	this.startService(miintent);

    	btnRetar=(Button)findViewById(R.id.btnRetar);
    	
    	// The challenge button is hidden when the viewed name equals the stored "iduser"
    	// preference.
    	if(userp.equals(prefs.getString("iduser", ""))){
        	btnRetar.setVisibility(View.GONE);    		
    	}
    	// Opens MTRetar with this player as "user" and closes the profile.
    	btnRetar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
    		    Intent intent= new Intent(MTUsuario.this, MTRetar.class);
    		    intent.putExtra("user", userp); 		    
 				startActivity(intent);
 				finish();
			}
	     });
   	
     	// Cancel only finishes, returning to whichever screen opened the profile.
     	btnCancelar=(Button)findViewById(R.id.btnCancelar);
     	btnCancelar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
 				finish();
			}
	     });
	}
	/**
	 * Both receivers registered in onCreate are unregistered here. For intentReceiver2, the
	 * IllegalArgumentException thrown when it is not registered is ignored.
	 */
	@Override
	protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(intentReceiver);
    	
    	if(intentReceiver2!=null){
    	
	    	try{
	    		unregisterReceiver(intentReceiver2);
	    	} catch (IllegalArgumentException e){
	    		
	    	}
    	}

    }    
}
