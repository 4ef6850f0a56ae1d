/*
 * Shows the challenge screen: a server request lists the current user's challenges as cards, and
 * the user can pick a challenge type and send a new challenge to a nickname. Requests go to the
 * MTConsulta service through intents, and replies come back as broadcasts handled by
 * intentReceiver, which builds the cards or opens MTSpiel. The user id, avatar, chosen type and
 * credit count are read from default SharedPreferences. The type buttons write "reto", which is
 * then sent with new challenges and passed to MTSpiel as tiporeto. Sending a challenge disables
 * btnRetar until a "-" reply re-enables it.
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Challenge screen activity. Its view fields are looked up in onCreate, and the broadcast handlers
 * use them later.
 */
public class MTRetar extends Activity {
         EditText txtRetarj;
         Button btnRetar;
         Button btnAyuda;
         TextView retotipo;
         /**
          * One field is shared by the help dialog and both no-credit dialogs. Each new dialog
          * replaces it, and the close buttons dismiss whatever dialog it holds at that moment.
          */
         Dialog dialog;
         SharedPreferences prefs;
         LinearLayout llRetos;
         Context c;
         Button btnCancelar;
         Button btnUltimosRetos;
         Drawable acierto;
         Button btnreto1,btnreto2,btnreto3;
	 /**
	  * The selected challenge type, "1" to "3". It is loaded from the "reto" preference and
	  * updated by the type buttons. The MTRETO reply sends it to MTSpiel as tiporeto.
	  */
	 String retosel;
	 private AdView adView;
	 IntentFilter intentFilter;
         String userp;  //usuario que viene preestablecido al abrir portal de retos
	 
    /**
     * Each challenge card is one of these layouts. It carries the challenge id, creator, type and
     * second user, so click listeners can cast the clicked view back and read them.
     */
    class LinearLayout2 extends LinearLayout
    {
     String tipo;	
     String user2;
     String creador;
     String idr;
     
     public String getTipo() {
 		return tipo;
 	}

 	public void setTipo(String u) {
 		tipo = u;
 	}

     public String getUser2() {
  		return user2;
  	}

  	public void setUser2(String u) {
  		user2 = u;
  	}
 	public String getCreador() {
    		return creador;
    	}

	 	  public void setCreador(String u) {
	 		creador = u;
	 	}

	 	 public String getIdr() {
	    		return idr;
	    	}

		 	  public void setIdr(String u) {
		 		 idr = u;
		 	}

		 	  
	public LinearLayout2(Context context) {
		super(context);

	}
		  	
    }

    /**
     * Handles the two reply actions registered in onCreate. Both read the payload from the
     * "CADENA" extra.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver()
    {
     @Override
        public void onReceive(Context context, Intent intent)
        {
            String resp="";
            depura("ACTION",intent.getAction());
            depura("RECIBIDO",intent.getExtras().getString("CADENA"));
           
         
          // The reply is a list of challenges, either empty or records separated by '%'. Each
          // record adds one card to llRetos.
          if (intent.getAction().equals("MTPETICION_RETOS"))
            {
        	  resp=intent.getExtras().getString("CADENA");
        	  depura("resp: ",":"+resp+":");
        	  
            // An empty reply adds a single "no challenges" message instead of cards.
            if (resp.equals(""))
    		{
    		    //TextView no datos
    		    LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		    TextView mitv = new TextView(c);   
	            mitv.setTextColor(Color.WHITE);
	            mitv.setShadowLayer(1, 2, 2, Color.BLACK);
	            mitv.setTextSize(18);
	            mitv.setLayoutParams(lpa);
	            mitv.setPadding(15, 20, 15, 15);
	            mitv.setText(getApplication().getResources().getText(R.string.sinretos));
	            llRetos.addView(mitv);	    		  
    		} else 
    		{
    			// The user id is read once here, then compared with user1 and user2 to decide what
    			// each card shows. The indexing below needs at least ten ';'-separated fields in
    			// each record.
    			String cadar[]=resp.split("%");
    			String iduser = prefs.getString("iduser","");
    			 
    		for(int i=0;i<cadar.length;i++)
    		{
    		// The limit of -1 keeps trailing empty fields, so a record ending in ";" still yields
    		// index 9. Fields 6 and 8 are read into estado2 and estado1 respectively.
    		String datos[]=cadar[i].split(";", -1); //0: idreto,1: user1,2: tipo,3:avatar1, 4: puntos1 5:puntos2 6: estado  7: user2 8: estado 9 picture 
    		depura("cadar["+i+"]: ",":"+cadar[i]);
			String user1=datos[1];
			String user2=datos[7];
			String avatar1 = datos[3];
			String avatar2 = datos[9];
			// Both scores are parsed in one try block. If field 4 fails to parse, both stay 0. If
			// only field 5 fails, puntos1 keeps its value and puntos2 stays 0.
			int puntos1 = 0,puntos2=0;
			try { puntos1=Integer.parseInt(datos[4]);
			puntos2=Integer.parseInt(datos[5]);  } catch (Exception e){}
			// Example: "7;ana;2;gato;12;9;fin;luis;fin;perro" gives puntos1 12 and puntos2 9, with
			// both states "fin". Ana's row gets the trophy and both scores are shown.
			String estado2 = datos[6];
            String estado1 = datos[8];
    		
			  // The card is vertical. Its top row (linear2) is for user1, its bottom row (linear3)
			  // is for user2, and the card itself holds the data the click handlers need.
			  LinearLayout2 linear = new LinearLayout2(c);
		      linear.setOrientation(LinearLayout.VERTICAL);
		      LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		      lpa.setMargins(2, 5, 5, 5);
		      linear.setLayoutParams(lpa);
		      linear.setBackgroundColor(0x330000FF); 
		      linear.setBackgroundResource(R.drawable.versus);		     
		      linear.setPadding(5,5,5,5);
		      linear.setIdr(datos[0]);
		      linear.setCreador(user1);
		      linear.setTipo(datos[2]);
		      linear.setUser2(user2);
		      llRetos.addView(linear);
		      
		      //igual muro layout del retador
		      ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT);
		      // WRAP_CONTENT width keeps names to their text, while FILL_PARENT width lets scores
		      // and the play label take the rest of the row and align right.
		      ViewGroup.LayoutParams lparams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		        
		      LinearLayout linear2 = new LinearLayout(c);
		      linear2.setOrientation(LinearLayout.HORIZONTAL);
		      linear2.setLayoutParams(lpa);
		      linear2.setBackgroundColor(0x11CC00CC);   
		      linear2.setPadding(0,5,5,5);
		      
		      ImageView imgavatar2 = new ImageView(c);  
		      depura("avatar1: "+avatar1+" pref avatar: "+prefs.getString("avatar","defecto"));
	          int resID2;
	          // The current user's own avatar comes from preferences (default "defecto") rather
	          // than from the record. The name is turned into a drawable id by name lookup.
	          if (user1.equals(iduser)) {resID2 =getResources().getIdentifier(prefs.getString("avatar","defecto"), "drawable", getPackageName());} else
	          {resID2 =getResources().getIdentifier(avatar1, "drawable", getPackageName());} //AHORA AVATARES PREF O DEFECTO
	        	  
	          imgavatar2.setMaxHeight(50);
	          imgavatar2.setMaxWidth(70);
	          imgavatar2.setAdjustViewBounds(true);        	
	          imgavatar2.setImageResource(resID2);
	          linear2.addView(imgavatar2);
	          
	          //en la mitad siempre user1
	          TextView mitva = new TextView(c);   
	          mitva.setTextColor(Color.BLACK);
	          mitva.setTextSize(20);
	          mitva.setGravity(Gravity.LEFT);
	          mitva.setLayoutParams(lparams);
	          mitva.setPadding(8, 0, 5, 0);
	          depura("user1:"+user1+" iduser: "+iduser);
    		  // The current user sees the tuspuntos label instead of their own id.
    		  if (user1.equals(iduser))
	          {
	           mitva.setText(getApplication().getResources().getText(R.string.tuspuntos));
	          } else
	          {
	           mitva.setText(user1);
	          }

	          linear2.addView(mitva);
	          
	          // Tapping a rival's name copies it into the nickname box to challenge them back.
	          // Tapping the tuspuntos label is ignored.
	          mitva.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                   TextView tx = (TextView) v;
                   if (!tx.getText().toString().equals(getApplication().getResources().getText(R.string.tuspuntos)))
                   {    txtRetarj.setTextColor(Color.BLACK);
                   		txtRetarj.setText(tx.getText().toString());
                   } } });	
	          
	          //Otra de copichuelas
	          if (user1.equals(iduser) && (puntos1 > puntos2) && (!estado2.equals("pendiente")))
	          {
	              //copichuela
	              ImageView imgcopa = new ImageView(c);   
	              imgcopa.setPadding(10, 5, 0, 0);
	              imgcopa.setImageResource(R.drawable.trophy);
	              linear2.addView(imgcopa);
	          }
	          // Together with the block above, a trophy is added to the top row whenever puntos1
	          // exceeds puntos2 and estado2 is not "pendiente", whoever user1 is. A tie shows no
	          // trophy on either row.
	          if (!user1.equals(iduser) && (puntos1 > puntos2) && (!estado2.equals("pendiente")))
	          {
	              //copichuela
	              ImageView imgcopa = new ImageView(c);   
	              imgcopa.setPadding(10, 5, 0, 0);
	              imgcopa.setImageResource(R.drawable.trophy);
	              linear2.addView(imgcopa);
	          }
	          //puntos 1
	          if (!estado1.equals("pendiente"))
	          {
               // This block runs only when estado1 is not "pendiente". A state of "jugando" shows
               // a smaller green "playing now" label; any other state shows puntos1.
               TextView mitvp = new TextView(c);   
               mitvp.setTextColor(Color.YELLOW);
               mitvp.setTextSize(28);
               mitvp.setGravity(Gravity.RIGHT);
               mitvp.setLayoutParams(lparams2);
               mitvp.setPadding(8, 0, 2, 0);
               if (estado1.equals("jugando"))
               {
              	   mitvp.setTextSize(18);
              	   mitvp.setTextColor(0xff66ff66);
                   mitvp.setText(getApplication().getResources().getText(R.string.jugandoahora));            	   
               } else
               {mitvp.setText(String.valueOf(puntos1));}
               mitvp.setShadowLayer(1, 2, 2, Color.BLACK);
               linear2.addView(mitvp);
	          }
	          
	          // The top row is added before the bottom one is built, so user1 always appears above
	          // user2.
	          linear.addView(linear2);
	          
		      // The bottom row reuses lpa, including its margins, in the same way the top row
		      // does.
		      LinearLayout linear3 = new LinearLayout(c);
		      linear3.setOrientation(LinearLayout.HORIZONTAL);
		      linear3.setLayoutParams(lpa);
		      linear3.setBackgroundColor(0x11CC00CC); 
		      linear3.setPadding(0,5,5,5);
            	   
              //avatar
              ImageView imgavatar3 = new ImageView(c); 
	          int resID3;
	          // Same avatar rule as the top row, applied to user2 with field 9.
	          if (user2.equals(iduser)) 
	          {resID3 =getResources().getIdentifier(prefs.getString("avatar","defecto"), "drawable", getPackageName());
	          } else
	          { depura("avatar2: "+avatar2);
	        	  resID3 =getResources().getIdentifier(avatar2, "drawable", getPackageName());
	          }
	          imgavatar3.setMaxHeight(50);
	          imgavatar3.setMaxWidth(70);
	          imgavatar3.setAdjustViewBounds(true);
	          imgavatar3.setImageResource(resID3);
	          linear3.addView(imgavatar3);
	          
	          //user2
	          mitva = new TextView(c);   
	          mitva.setTextColor(Color.BLACK);
	          mitva.setTextSize(20);
	          mitva.setGravity(Gravity.LEFT);
	          mitva.setLayoutParams(lparams);
	          mitva.setPadding(8, 0, 5, 0);
            	// Four cases follow. If the current user is the challenged one and estado2 is
            	// "pendiente", the whole card becomes a play button. If the current user is
            	// challenged but the challenge is not pending, the row shows their score label. If
            	// someone else is pending, a red "sent to" line appears and the card opens that
            	// user's profile. Otherwise, user2's name opens their profile.
            	if (user2.equals(iduser))
            	{
            	  // A pending challenge is shown in large yellow text, built from the reto string,
            	  // the type in field 2 and the jugar string.
            	  if (estado2.equals("pendiente"))
            	  {
            		mitva.setTextColor(Color.YELLOW);
                	mitva.setGravity(Gravity.RIGHT);
                	mitva.setLayoutParams(lparams2);
                	mitva.setTextSize(24);
                	mitva.setShadowLayer(1, 2, 2, Color.BLACK);
            	   mitva.setText(getApplication().getResources().getText(R.string.reto) + " " + datos[2] + " - " + getApplication().getResources().getText(R.string.jugar) + "!"); 
                    //el retado puede jugar
            	   linear.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                    
                           //chequear credits primero
                           int credits = prefs.getInt("timeout",0);
                           // Playing costs a fixed 175 from the "timeout" preference. Example: a
                           // stored 180 leaves 5, which is under 10, so the dialog opens and shows
                           // 5. A stored 200 leaves 25, which lets the game start. The subtracted
                           // value is only used for this check and is not saved here.
                           credits = credits - 175;
                           if (credits < 10)
                           {
         	                  dialog = new Dialog(c);
         	           	      dialog.setContentView(R.layout.sincredits);
         	                  dialog.setTitle(getApplication().getResources().getString(R.string.sincreditos));
         	                  dialog.setCancelable(true);
         	                  TextView tvc = (TextView) dialog.findViewById(R.id.txtSincred);
		                  // The message puts a fixed 10 between the two strings and ends with the
		                  // balance after the 175 is taken off.
		                  tvc.setText(c.getResources().getString(R.string.sincreditos2) + " 10 " +  c.getResources().getString(R.string.sincreditos3) + " " + credits);                  
         	                  Button button = (Button) dialog.findViewById(R.id.btnCerrar);
                                  button.setOnClickListener(new View.OnClickListener() {
                           	   @Override
                           	   public void onClick(View v) {
                           	    dialog.dismiss();
                                 } }); //Fin dialog OnClickListener
                                  dialog.show();
                         	   
       		                    } else
       		                    {
                               //el id reto es el idr
                               LinearLayout2 vg2 = (LinearLayout2) v;
                               // The listener is set on the card, so v is always the
                               // LinearLayout2, and the cast reads that card's own id, creator and
                               // type.
                               Intent intent = new Intent(MTRetar.this, MTSpiel.class);
                               intent.putExtra("creareto",vg2.getCreador());
                               intent.putExtra("idreto",vg2.getIdr());
                               intent.putExtra("tiporeto",vg2.getTipo());
                               startActivity(intent);                 
       		                    }                            
                        } } );	
             	  
            	  } else
            	  {
            		  // The challenged user sees their score label when the challenge is no longer
            		  // pending. The score itself is added further down.
            		  mitva.setText(getApplication().getResources().getText(R.string.tuspuntos));
            	  }
               } else
               { 
            	 // A pending challenge the current user did not receive is shown in small red
            	 // text.
            	 if (estado2.equals("pendiente")) //hay uno esperando ser jugado
            	 {
            	  mitva.setTextColor(Color.RED);
            	  mitva.setTextSize(16);
            	  mitva.setText(getApplication().getResources().getText(R.string.reto) + " " + datos[2] + " " + getApplication().getResources().getText(R.string.enviadoa) + " " + user2); 
                  
                  // The card click opens the profile of the stored user2, not the text in the
                  // label.
                  linear.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    	  LinearLayout2 vg2 = (LinearLayout2) v;
                    	  Intent intent2 = new Intent(MTRetar.this, MTUsuario.class);
                          intent2.putExtra("user",vg2.getUser2());
                          startActivity(intent2);
                    	  
                  } } );	 
            	 } else
            	 {
                  // For finished challenges involving others, only the name is clickable. It opens
                  // the profile named by the label text.
                  mitva.setText(user2); 
                  mitva.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                   TextView vg2 = (TextView) v;
                   Intent intent = new Intent(MTRetar.this, MTUsuario.class);
                   intent.putExtra("user",vg2.getText().toString());
                   startActivity(intent);
                  }
                } );	            	 }
             	  }
              
              // This adds whichever label the branches above prepared.
              linear3.addView(mitva);
              
              //Otra vez mostramos las copichuelas a los que han ganado en linear3
              if (user2.equals(iduser) && puntos2 > puntos1 && (!estado2.equals("pendiente")))
              {
               //copichuela
                ImageView imgcopa = new ImageView(c);   
                // Mirrors the top row: together with the next block, a trophy goes to the bottom
                // row whenever puntos2 exceeds puntos1 and estado2 is not "pendiente".
                imgcopa.setPadding(10, 5, 0, 0);
                imgcopa.setImageResource(R.drawable.trophy);
                linear3.addView(imgcopa);
              }
              //copichuela para los de fuera del juego
              if (!user2.equals(iduser) && puntos2 > puntos1 && (!estado2.equals("pendiente")))
              {
               //copichuela
                ImageView imgcopa = new ImageView(c);   
                imgcopa.setPadding(10, 5, 0, 0);
                imgcopa.setImageResource(R.drawable.trophy);
                linear3.addView(imgcopa);
              }
	          // While the challenge is pending, no score is shown for user2. Otherwise puntos2 is
	          // shown as it is, with no "jugando" case as the top row has.
	          if (!estado2.equals("pendiente"))
              {                        
	    	  TextView mitvp = new TextView(c);   
              mitvp.setTextColor(Color.YELLOW);
              mitvp.setTextSize(28);
              mitvp.setGravity(Gravity.RIGHT);
              mitvp.setLayoutParams(lparams2);
              mitvp.setPadding(8, 0, 2, 0);
              mitvp.setText(String.valueOf(puntos2));
              mitvp.setShadowLayer(1, 2, 2, Color.BLACK);
              linear3.addView(mitvp);
              }
              
              // The finished card is already in llRetos, since it was added before its rows were
              // filled.
              linear.addView(linear3);
              

    			
    		}
            }
            }

          
          
          // This is the reply to a challenge sent from btnRetar.
          if (intent.getAction().equals("MTRETO")) 
            {
          	Intent intent1;
           	
          	resp=intent.getExtras().getString("CADENA");
          	// A "-" reply means the nickname was not found. The button is re-enabled so the user
          	// can try another name.
          	if (resp.equals("-"))
          	{
          		btnRetar.setEnabled(true);
          		Toast.makeText(getApplicationContext(),getApplication().getResources().getString(R.string.usernoexiste), Toast.LENGTH_LONG).show();	
          	} else
          {
        	  // Any other reply is taken as the new challenge id. The creator is the current user
        	  // and the type is the one selected on this screen.
        	  intent1 = new Intent(MTRetar.this, MTSpiel.class);
        	  intent1.putExtra("creareto",prefs.getString("iduser",""));
        	  intent1.putExtra("idreto",resp);
        	  intent1.putExtra("tiporeto",retosel);
             startActivity(intent1);
             // The screen closes after the game starts, so going back from the game does not
             // return here.
             finish();
          }
          } 	
        }  
        
    };
	
    /**
     * Builds the screen, wires every button and starts the request for the challenge list. The
     * receiver for the replies is registered at the end.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
    	setContentView(R.layout.retar);
    	c=this; 
    	
    	userp = "";
	    // A "user" extra comes from a profile screen and fills the nickname box in advance.
	    // Without it, userp stays empty and the box keeps its layout text.
	    Bundle extras = getIntent().getExtras();  
	    if (extras != null)
	    {
     		if (getIntent().getExtras().getString("user") != null)
     		{     
    		 userp= getIntent().getExtras().getString("user");
     		}
	    }

    	
    	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());  	
    	
    	// The ad banner is added only when the "enablesound" preference is exactly "true".
    	if (prefs.getString("enablesound","").equals("true"))	
    	{	      
	      //BEGIN ADEXCHANGE
	      adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	      LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
	      layoutad.addView(adView);
	      AdRequest request = new AdRequest();
	      //test devices
	      request.addTestDevice("YOUR_TEST_DEVICE_ID");
	      adView.loadAd(request);	
    	}	
    	//EndAd exchange
	    
	    //Ayuda
	    btnAyuda = (Button)findViewById(R.id.btnAyuda);
	    btnAyuda.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
                // The help dialog can be cancelled with back, and its close button dismisses it.
                dialog = new Dialog(c);
                dialog.setContentView(R.layout.reto_ayuda);
                dialog.setTitle(getApplication().getResources().getString(R.string.ayuda));
                dialog.setCancelable(true);
                Button button = (Button) dialog.findViewById(R.id.btnCerrar);
                button.setOnClickListener(new View.OnClickListener() {
         	   @Override
         	   public void onClick(View v) {
         	    dialog.dismiss();
        	   }});
               dialog.show();
    	}});
	    
        retotipo = (TextView)findViewById(R.id.retotipo);
        txtRetarj = (EditText)findViewById(R.id.txtRetarj);
        
        //UNO SE HA LLEGADO DE UN PERFILADO DE USUARIO, PREDISPONDER!
        if (!userp.equals(""))
        {
         txtRetarj.setText(userp);
         txtRetarj.setTextColor(Color.BLACK);
        }
        // On touch, the placeholder text matching nickjug is cleared and the text is made black.
        // Returning false lets normal touch handling, such as focusing and placing the cursor,
        // continue.
        txtRetarj.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	
            	if (txtRetarj.getText().toString().equals(getApplication().getResources().getString(R.string.nickjug)))
            	{
            	  txtRetarj.setText("");
            	}
            	txtRetarj.setTextColor(Color.BLACK);
            	return false;
            }} );
            
        
     llRetos =  (LinearLayout)findViewById(R.id.llRetos);
     

	 	//servicio peticiones
		  Intent miintent = new Intent(getBaseContext(),MTConsulta.class);
		  // Asks the service for this user's challenge list. The answer arrives as an
		  // MTPETICION_RETOS broadcast.
		  miintent.putExtra("tipo", "peticion_retos");
		  miintent.putExtra("server", prefs.getString("server", "")); 
		  miintent.putExtra("iduser", prefs.getString("iduser","")); 

		  startService(miintent);
        
		//fin servicio peticion
		 
     btnCancelar = (Button)findViewById(R.id.btnCancelar);
     // Cancel goes back to MTActivity and closes this screen.
     btnCancelar.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                Intent intent = new Intent(MTRetar.this, MTActivity.class);
                startActivity(intent);
                finish();
    		}});
     
     btnUltimosRetos = (Button)findViewById(R.id.btnUltimosRetos);
     btnUltimosRetos.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
                Intent intent = new Intent(MTRetar.this, MTRetosUltimos.class);
                startActivity(intent);
                finish();
    		}});
	    
     // Any "MTRETO" reply is handled by intentReceiver, which either re-enables this button or
     // opens the game.
     btnRetar = (Button)findViewById(R.id.btnRetar);
     
     btnRetar.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    		    	//chequear credits primero
                   int credits = prefs.getInt("timeout",0);
                   // Same credit rule as for playing: the stored value minus 175 must be at least
                   // 10 before a challenge is sent.
                   credits -= 175;
                   if (credits < 10)
                   {
 	                  dialog = new Dialog(c);
 	           	      dialog.setContentView(R.layout.sincredits);
 	                  dialog.setTitle(getApplication().getResources().getString(R.string.sincreditos));
 	                  dialog.setCancelable(true);
 	                  TextView tvc = (TextView) dialog.findViewById(R.id.txtSincred);
		              tvc.setText(c.getResources().getString(R.string.sincreditos2) + " 10 " +  c.getResources().getString(R.string.sincreditos3) + " " + credits);                  
 	                  Button button = (Button) dialog.findViewById(R.id.btnCerrar);
                           button.setOnClickListener(new View.OnClickListener() {
                    	   @Override
                    	   public void onClick(View v) {
                    	    dialog.dismiss();
                          } }); //Fin dialog OnClickListener
                           dialog.show();
                  	   
                  	   } else
                  	   {
    		    
          String txtretar = txtRetarj.getText().toString();
          // All spaces are removed, not just those at the ends. For example, " ana bel " becomes
          // "anabel", and the cleaned text is written back into the box.
          txtretar=txtretar.trim().replaceAll(" ","");
          txtRetarj.setText(txtretar);
          

          // Entering one's own id shows the escribenick toast and sends nothing.
          if (txtretar.equals(prefs.getString("iduser","")))
          {
              Toast toast1 = Toast.makeText(getApplicationContext(),getApplication().getResources().getString(R.string.escribenick), Toast.LENGTH_LONG);
              toast1.show();
          } else
          {
           // The button stays disabled until an MTRETO reply of "-" arrives.
           btnRetar.setEnabled(false);
           
           // If the box still shows the placeholder, an empty nickname is sent instead of the
           // placeholder text.
           if (txtretar.equals(getApplication().getResources().getString(R.string.nickjug)))
           {
				  txtretar="";
           }
           
    		// Sends the challenge with the selected type (default "2"), the current user, the
    		// rival's nickname and the current avatar.
    		Intent miintent = new Intent(MTRetar.this.getBaseContext(),MTConsulta.class);
			miintent.putExtra("tipo", "reto");
			miintent.putExtra("reto",prefs.getString("reto","2")); 
			miintent.putExtra("server", prefs.getString("server", "")); 
			miintent.putExtra("user1", prefs.getString("iduser","")); 
			miintent.putExtra("user2", txtretar); 
			miintent.putExtra("avatar", prefs.getString("avatar","defecto")); //digo el avatar sin mas
			startService(miintent);
			
	        } } }}); //fin de onclick
	      
     
     //Los reto seleccionados
 	    retosel=prefs.getString("reto","2");
     acierto = getApplicationContext().getResources().getDrawable(R.drawable.acierto2);
	 btnreto1 = (Button)findViewById(R.id.btnreto1);
	 btnreto2 = (Button)findViewById(R.id.btnreto2);
     btnreto3 = (Button)findViewById(R.id.btnreto3);
     
     // The stored type decides which button gets the check mark and which description is shown. A
     // value other than "1", "2" or "3" marks none and leaves retotipo unchanged.
     if (retosel.equals("1"))
     {
      btnreto1.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
      btnreto2.setCompoundDrawables(null, null, null, null);
      btnreto3.setCompoundDrawables(null, null, null, null);
      //el texto
      retotipo.setText(getApplication().getResources().getString(R.string.retod1));
     }
     if (retosel.equals("2"))
     {
      btnreto2.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
      btnreto1.setCompoundDrawables(null, null, null, null);
      btnreto3.setCompoundDrawables(null, null, null, null);
      //el texto
      retotipo.setText(getApplication().getResources().getString(R.string.retod2));
      
     }
     if (retosel.equals("3"))
     {
      btnreto3.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
      btnreto2.setCompoundDrawables(null, null, null, null);
      btnreto1.setCompoundDrawables(null, null, null, null);
      //el texto
      retotipo.setText(getApplication().getResources().getString(R.string.retod3));
      
     }
     
    // Each type button moves the check mark to itself, saves its type to "reto" with commit, and
    // updates retosel so the next MTRETO reply uses it.
    btnreto1.setOnClickListener(new View.OnClickListener() {
    public void onClick(View v) {
      btnreto1.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
	  btnreto2.setCompoundDrawables(null, null, null, null);
	  btnreto3.setCompoundDrawables(null, null, null, null);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("reto","1");
      editor.commit();
      retosel="1";
   	  retotipo.setText(getApplication().getResources().getString(R.string.retod1));
    }});

   btnreto2.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
     btnreto1.setCompoundDrawables(null, null, null, null);
    	  btnreto2.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
      btnreto3.setCompoundDrawables(null, null, null, null);
          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("reto","2");
          editor.commit();
          retosel="2";
        	   retotipo.setText(getApplication().getResources().getString(R.string.retod2));
        }});
   
   btnreto3.setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
     btnreto1.setCompoundDrawables(null, null, null, null);
        btnreto2.setCompoundDrawables(null, null, null, null);
     btnreto3.setCompoundDrawablesWithIntrinsicBounds(acierto, null, null, null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reto","3");
        editor.commit();
        retosel="3";
        	 retotipo.setText(getApplication().getResources().getString(R.string.retod3));
        }});
     
	
     // The receiver handles both reply actions, and onDestroy unregisters it.
     intentFilter = new IntentFilter();
     intentFilter.addAction("MTRETO");
     intentFilter.addAction("MTPETICION_RETOS");
     registerReceiver(intentReceiver, intentFilter);
    
     // The keyboard stays hidden until the nickname box is touched.
     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
    
    	
	/**
	 * This only calls depura, whose body is empty, so calling it has no visible effect.
	 */
	public void retarFb ()
	{
	 depura("retarFB");	
	}

	/**
	 * Unregistering throws IllegalArgumentException if the receiver is not registered, and that
	 * exception is ignored here.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (intentReceiver != null)
		{
		  try{ unregisterReceiver(intentReceiver); } catch (IllegalArgumentException e){}		
		}

	}
	
	/**
	 * Back only closes this screen. Unlike btnCancelar, it does not start MTActivity.
	 */
	public void onBackPressed() {
		finish();
	}


	   /**
	    * The body is empty, so every two-argument depura call in this class has no effect, though
	    * its arguments are still evaluated.
	    */
	   public void depura(String que, String que2)
	   {
	   }

	   /**
	    * The body is empty, so every one-argument depura call has no effect either.
	    */
	   public void depura(String que)
	   {
	   }	
	   
	
}
