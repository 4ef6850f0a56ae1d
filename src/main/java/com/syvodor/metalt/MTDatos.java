/*
 * Screen for editing the player's profile: user name, a group picked from a spinner, and country.
 * Saving stores group and country in preferences at once, then asks the MTConsulta service to
 * rename the user. The new name becomes "iduser" only when an MT_CAMBIADATOS broadcast answers
 * "1", and then the screen closes. A screen-dim wake lock without reference counting is acquired
 * in onCreate and onResume and released in onPause and onDestroy. postData performs a similar save
 * as a direct HTTP POST and handles its reply the same way.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

public class MTDatos extends Activity {
	
	Button btnGuardar;
	TextView txtNusuario;
	TextView txtPais;
	IntentFilter intentFilter;	
	Spinner spGrupo;
	
	 SharedPreferences prefs;
	 protected PowerManager.WakeLock mWakeLock;
	private AdView adView;
	Button btnVerFotos;
	
	/**
	 * Reply "1" means the name was accepted: the name now in the field becomes "iduser", a toast
	 * confirms it and the activity finishes. Any other value keeps the old iduser and shows the
	 * name-in-use message.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver()	{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if ( intent.getAction().equals("MT_CAMBIADATOS"))
			{
				if(intent.getExtras().getString("CADENA").equals("1")){
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString("iduser", txtNusuario.getText().toString());
					editor.commit();
					tostada(getApplicationContext().getResources().getString(R.string.guardarok));
					finish();
				}else{
					tostada(getApplicationContext().getResources().getString(R.string.usuariouso));	
				}    	    
			} 
	    }
	};	
	
	
	
 
 @Override
 public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   requestWindowFeature(Window.FEATURE_NO_TITLE);
   setContentView(R.layout.datos);  
   
   PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
   mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
   // With reference counting off, one release frees the lock however many acquires came before. So
   // the acquires in onCreate and onResume pair with a single release in onPause.
   mWakeLock.setReferenceCounted(false);
   mWakeLock.acquire(); 
   
   findViewById(R.id.LLlista).requestFocus();
   
   
 
   	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
	 intentFilter = new IntentFilter();
	 intentFilter.addAction("MT_CAMBIADATOS");
    this.registerReceiver(intentReceiver, intentFilter);
    
    
	
	String enablesound = prefs.getString("enablesound", "");
    if(enablesound.equals("true")){
    	adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    	
    	LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
    	layoutad.addView(adView);
       AdRequest request = new AdRequest();
	       request.addTestDevice("2A915AA3D0C1E9018B9D973A9D556264");
	      adView.loadAd(request);
    }
	
   
   btnGuardar = (Button)findViewById(R.id.btnGuardar);
   
   txtNusuario = (TextView)findViewById(R.id.txtNusuario);
   txtPais = (TextView)findViewById(R.id.txtPais);
   
   btnVerFotos = (Button)findViewById(R.id.btnVerFotos);
   btnVerFotos.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent i = new Intent(MTDatos.this, MTUsuario.class);
			i.putExtra("user", prefs.getString("iduser", ""));
			startActivity(i);
		}
	});
   txtNusuario.setText(prefs.getString("iduser", ""));
   // Shows the stored country, or the display country of the device locale when none was saved.
   txtPais.setText(prefs.getString("pais", Locale.getDefault().getDisplayCountry()));   
   
   
   
   btnGuardar.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    	// Keeps only ASCII letters and digits: "Ana_López 7" becomes "AnaLpez7".
	    	txtNusuario.setText(txtNusuario.getText().toString().replaceAll("[^A-Za-z0-9]+",""));
			
			// spGrupo is assigned later in onCreate, which finishes before any click can be
			// delivered.
			String grupo_name = spGrupo.getSelectedItem().toString();
			// The placeholder entry, "-" followed by the "elige" string, is saved as an empty
			// group.
			if(grupo_name.equals("-" + getApplication().getResources().getString(R.string.elige)))grupo_name="";
			SharedPreferences.Editor editor = prefs.edit();								
			editor.putString("grupo", grupo_name);
			editor.putString("pais", txtPais.getText().toString());	
			editor.commit();
    	
	    	txtNusuario.setText(txtNusuario.getText().toString().replaceAll(" ","").
			replaceAll("%","").replaceAll("-", "").replaceAll("_",""));
	    	
	    	// The old name comes from preferences and the new one from the field. iduser itself
	    	// changes only in intentReceiver.
	    	Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
            miintent.putExtra("tipo", "cambia_datos" );
            miintent.putExtra("user_desp",  txtNusuario.getText().toString());
            miintent.putExtra("user_antes",  prefs.getString("iduser", ""));
            miintent.putExtra("passwd", prefs.getString("p", ""));
            miintent.putExtra("grupo", prefs.getString("grupo", ""));
            miintent.putExtra("pais", prefs.getString("pais", ""));
            miintent.putExtra("idioma", Locale.getDefault().getLanguage());  
            miintent.putExtra("server", prefs.getString("server", ""));  
               
            startService(miintent); 
	    	
	    	
	    	
	    	
	    }
	});
   
   //spinner grupos
   spGrupo = (Spinner)findViewById(R.id.spGrupo);
	
	MTComunes comun = new MTComunes();
	String grupos[] = comun.getGrupos(getApplication().getResources().getString(R.string.elige));
	
	List<String> list = new ArrayList<String>();	
	for(int i=0;i<grupos.length;i++){
		// Keeps the text before the first ";" of each entry, so "Rock;x" gives "Rock". Sorting
		// then sets the order the spinner shows.
		list.add(grupos[i].toString().substring(0, grupos[i].indexOf(";")));
	}
	Collections.sort(list);
	
	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
	android.R.layout.simple_spinner_item, list);
	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	spGrupo.setAdapter(dataAdapter);
	
	// When a group is saved, the loop selects its first match. If nothing matches, indice stays 0
	// and the first sorted entry is selected.
	if(!prefs.getString("grupo", "").equals("")){
		
		int indice=0;
		for(int i=0;i<list.size();i++){
			if(list.get(i).toString().equals(prefs.getString("grupo", ""))){
				indice=i;
				break;
			}
		}
		
		spGrupo.setSelection(indice);
	}
   
   
   
 }
    
  public void tostada(String msg){
		Toast toast1 = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast1.show();
	}
  
  
  @Override
	protected void onResume() {
		super.onResume();
		this.mWakeLock.acquire();
	}
  @Override
	protected void onPause() {
		super.onPause();
		this.mWakeLock.release();
	}
  @Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.mWakeLock.release();
		this.unregisterReceiver(this.intentReceiver);
		
	}
  /**
   * Saves the spinner text as it stands, placeholder included, along with the country, then cleans
   * the name and posts to the server's "recibe.php" on the calling thread. Returns the reply body,
   * or "" when the request throws.
   */
  public String postData(int que) {
		// Create a new HttpClient and Post Header
		String vdev = "";
		    	SharedPreferences.Editor editor = prefs.edit();								
				editor.putString("grupo", spGrupo.getSelectedItem().toString());
				editor.putString("pais", txtPais.getText().toString());	
				editor.commit();
    	
		String envia = "";
		txtNusuario.setText(txtNusuario.getText().toString().replaceAll(" ","").replaceAll("%","").replaceAll("-", "").replaceAll("_",""));
		
		// The form field is named by que, and it carries the name only when que is 3. For example,
		// que 3 with "Ana7" sends "3"="Ana7", while other values send an empty field.
		if(que==3)envia=txtNusuario.getText().toString();
		
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(prefs.getString("server", "") + "recibe.php");
	    

	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	        nameValuePairs.add(new BasicNameValuePair(String.valueOf(que), envia));
	        nameValuePairs.add(new BasicNameValuePair("c", prefs.getString("p", "")));
	        nameValuePairs.add(new BasicNameValuePair("grupo", prefs.getString("grupo", "")));
	        nameValuePairs.add(new BasicNameValuePair("pais", prefs.getString("pais", "")));
	        nameValuePairs.add(new BasicNameValuePair("idioma", Locale.getDefault().getLanguage()));	        
	        nameValuePairs.add(new BasicNameValuePair("a", prefs.getString("iduser", "")));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        InputStream is = response.getEntity().getContent();

			BufferedInputStream bis = new BufferedInputStream(is);
			
			ByteArrayBuffer baf = new ByteArrayBuffer(20);
			int current = 0;
			// Reads the body one byte at a time into a growing buffer. new String then decodes it
			// with the platform default charset.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			vdev = new String(baf.toByteArray()); 
			
			// Handles the reply the same way as intentReceiver: "1" stores the cleaned name as
			// iduser and finishes the activity.
			if(vdev.equals("1")){
		    	
		    	editor.putString("iduser", txtNusuario.getText().toString());
				editor.commit();
				tostada(getApplicationContext().getResources().getString(R.string.guardarok));
				finish();
			}else{
				tostada(getApplicationContext().getResources().getString(R.string.usuariouso));	
			}
	        
	        
	        
	    } catch (ClientProtocolException e) {
	        
	    } catch (IOException e) {
        
	    }
		// If the request or the read throws, vdev is still "" when it is returned here.
		return vdev;
	}

}
