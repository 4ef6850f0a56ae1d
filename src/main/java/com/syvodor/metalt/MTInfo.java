/*
 * Shows a screen where the user types a group name and, on tapping the send button, starts the
 * MTConsulta service with that name and the stored server preference. After a non-empty send the
 * button is disabled, so each instance of the screen sends at most once.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class MTInfo extends Activity {

	Button btnEnviar;
	EditText txtGrupo;
	SharedPreferences prefs;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info);
        // Read when the button is clicked, so it supplies the current "server" value at send time.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        txtGrupo=(EditText) findViewById(R.id.txtGrupo);
        btnEnviar=(Button) findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(
        		new View.OnClickListener(){
        			public void onClick(View v){
        				// An empty name does nothing: no toast, no service, and the button stays enabled.
        				if (!txtGrupo.getText().toString().equals("")) {
        					// Disabled before the service starts, so repeated taps cannot queue
        					// more requests from this screen.
        					btnEnviar.setEnabled(false);
        					Toast toast1 = Toast.makeText(MTInfo.this.getApplicationContext(), MTInfo.this.getApplication().getResources().getString(R.string.grupoenviado), Toast.LENGTH_LONG);  
        					toast1.show();  
        			      	Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
        					// The "tipo" extra names the request kind; "server" falls back to an
        					// empty string if the preference was never set.
        					miintent.putExtra("tipo", "enviar_grupo");
        					miintent.putExtra("server", prefs.getString("server", ""));
        					miintent.putExtra("grupo", txtGrupo.getText().toString());
        					startService(miintent);
        				}
        			}
        		}
        		);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	    
}
