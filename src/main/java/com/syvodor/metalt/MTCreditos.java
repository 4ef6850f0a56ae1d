/*
 * Screen where the user gains credits in two ways: by redeeming a promo code, or by buying one of
 * four credit products through IabHelper. A promo code is sent to the MTConsulta service and is
 * answered through an MT_PROMOCODE broadcast to intentReceiver. Numeric promo replies and
 * successful purchases both add credits through sumarcreditos, which updates the counter stored
 * under the "timeout" preference and reports the amount to MTConsulta. The receiver and mHelper
 * are created in onCreate and released in onDestroy. onActivityResult passes billing results to
 * mHelper, and a purchase writes "false" to "enablesound", the flag onCreate checks before showing
 * the ad banner.
 */
package com.syvodor.metalt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syvodor.metalt.util.IabHelper;
import com.syvodor.metalt.util.IabResult;
import com.syvodor.metalt.util.Purchase;

public class MTCreditos extends Activity {
	
	Button btnCodprom;
	TextView txtCodprom;
	/**
	 * Holds the activity itself, so the AlertDialogs built inside the receiver's inner class get
	 * an activity context.
	 */
	Context esto;
	/**
	 * Default shared preferences: every request reads "server" and "iduser" from here, and the
	 * credit counter lives under "timeout".
	 */
	SharedPreferences prefs;
	private AdView adView;
	IntentFilter intentFilter;
	IabHelper mHelper;
	LinearLayout creditos1,creditos2,creditos3,creditos4;
	String base64EncodedPublicKey;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.compras);
        
        intentFilter = new IntentFilter();
        intentFilter.addAction("MT_PROMOCODE");
        // Registered before any promo request can be sent, so the reply reaches intentReceiver.
        // onDestroy unregisters it.
        this.registerReceiver(intentReceiver, intentFilter);
		
		esto=this;		
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String enablesound = prefs.getString("enablesound", "");
        // The banner is built only when "enablesound" is exactly "true". A missing key reads as ""
        // and shows no banner.
        if(enablesound.equals("true")){
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
			layoutad.addView(adView);
        	AdRequest request = new AdRequest();
            adView.loadAd(request);
        }
		
        
        
        btnCodprom = (Button)findViewById(R.id.btnCodprom);
        
		btnCodprom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtCodprom = (TextView)findViewById(R.id.codprom);
				String codprom = txtCodprom.getText().toString();				
				// An empty field only shows a toast. No request is sent and the button stays
				// enabled.
				if(codprom.equals("")){
					Toast toast1 = Toast.makeText(getApplicationContext(), 
							getApplication().getResources().getString(R.string.codpromno), Toast.LENGTH_LONG);
							toast1.show();
				}else{
					
					// Stays disabled until intentReceiver gets MT_PROMOCODE, which re-enables it
					// whatever the reply, so this screen sends one code at a time.
					btnCodprom.setEnabled(false);
					Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
					miintent.putExtra("tipo", "promocode" );
					miintent.putExtra("server", prefs.getString("server", ""));
					miintent.putExtra("iduser", prefs.getString("iduser", ""));
					miintent.putExtra("codigo", codprom );
					startService(miintent);					
					
				}    			
			}
		});
		
		
		//billing
		base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		        public void onIabSetupFinished(IabResult result) {
		            result.isSuccess();
		        }
		});
		
		
		
		creditos1=(LinearLayout) findViewById(R.id.credits1);
		creditos1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tile uses its own SKU and request code, 11001 to 11004.
				// mPurchaseFinishedListener maps the SKU back to a credit amount.
				mHelper.launchPurchaseFlow(MTCreditos.this, "creditos1", 11001,   
				           mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			}
		});
		
		creditos2=(LinearLayout) findViewById(R.id.credits2);
		creditos2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(MTCreditos.this, "creditos2", 11002,   
				           mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			}
		});
		
		creditos3=(LinearLayout) findViewById(R.id.credits3);
		creditos3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(MTCreditos.this, "creditos3", 11003,   
				           mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			}
		});
		
		creditos4=(LinearLayout) findViewById(R.id.credits4);
		creditos4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mHelper.launchPurchaseFlow(MTCreditos.this, "creditos4", 11004,   
				           mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
			}
		});
		
		
		
    }
	
	/**
	 * Adds num to the locally stored count, then reports the same num to MTConsulta with tipo
	 * "sumacreditos". Example: a stored 300 and num 500 saves 800 under "timeout", shows a "+500"
	 * toast and sends num 500.
	 */
	public void sumarcreditos(int num){
		
		int creditos = prefs.getInt("timeout", 0);
		creditos = creditos + num;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("timeout", creditos);
		// commit writes synchronously, so the new total is saved before the toast and the service
		// call.
		editor.commit();
		
		Toast toast1 = Toast.makeText(getApplicationContext(), "+" + num + " " + 
				getApplication().getResources().getString(R.string.creditos), Toast.LENGTH_LONG);
		toast1.show();
        
        Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
        miintent.putExtra("tipo", "sumacreditos" );
        miintent.putExtra("server", prefs.getString("server", ""));
        miintent.putExtra("iduser", prefs.getString("iduser", ""));
        miintent.putExtra("num", num);
           
        startService(miintent); 
        
		
		
	}
	
	private BroadcastReceiver intentReceiver = new BroadcastReceiver()	{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// CADENA is read before the action check, but the filter registered in onCreate admits
	    	// only MT_PROMOCODE.
	    	String cadena = intent.getExtras().getString("CADENA");
	    	if ( intent.getAction().equals("MT_PROMOCODE")){	    		
	    		btnCodprom.setEnabled(true);
	    		// "no" and "used" each show their own dialog. Any other reply is treated as
	    		// accepted.
	    		if(cadena.equals("no")){
	    			new AlertDialog.Builder(esto)
	    			.setIcon(android.R.drawable.btn_star)
	    			.setTitle("Promo Code")
	    			.setMessage(getApplication().getResources().getString(R.string.codpromno))
		    		.setNegativeButton(R.string.aceptar, null)    		
		    		.show();
	    		}else if(cadena.equals("used")){
	    			new AlertDialog.Builder(esto)
	    			.setIcon(android.R.drawable.btn_star)
	    			.setTitle("Promo Code")
	    			.setMessage(getApplication().getResources().getString(R.string.codpromusado))
		    		.setNegativeButton(R.string.aceptar, null)    		
		    		.show();    			
	    		}else{
		    		
		    		// Must run before the field is cleared on the next statement, because it
		    		// compares the code the user typed.
		    		if(txtCodprom.getText().toString().equals("JEVITRON")){
		    			prefs.edit().putString("jevitron", "ok").commit();
		    		}
		    		txtCodprom.setText("");
		    		String txtpromo = "+" + intent.getExtras().getString("CADENA") + " " + esto.getResources().getString(R.string.creditos);
		    		// Only all-digit replies add credits: "250" calls sumarcreditos(250) and
		    		// leaves txtpromo as "+250 " plus the credits label. "pack03" adds no credits
		    		// and replaces the message with the pack03 string.
		    		if(cadena.matches("[0-9]+")) sumarcreditos(Integer.parseInt(cadena));
		    		// Each pack reply sets both "packNN" and "packNNbuyed" to "si". A reply that
		    		// is neither digits nor a pack name still shows "+" and the reply text in the
		    		// dialog.
		    		if(cadena.equals("pack01")){
		    			txtpromo = esto.getResources().getString(R.string.pack01);
		    			prefs.edit().putString("pack01", "si").commit();
		    			prefs.edit().putString("pack01buyed", "si").commit();
		    		}
		    		if(cadena.equals("pack02")){
		    			txtpromo = esto.getResources().getString(R.string.pack02);
		    			prefs.edit().putString("pack02", "si").commit();
		    			prefs.edit().putString("pack02buyed", "si").commit();
		    		}
		    		if(cadena.equals("pack03")){
		    			txtpromo = esto.getResources().getString(R.string.pack03);
		    			prefs.edit().putString("pack03", "si").commit();
		    			prefs.edit().putString("pack03buyed", "si").commit();
		    		}
		    		if(cadena.equals("pack04")){
		    			txtpromo = esto.getResources().getString(R.string.pack04);
		    			prefs.edit().putString("pack04", "si").commit();
		    			prefs.edit().putString("pack04buyed", "si").commit();
		    		}
		    		if(cadena.equals("pack05")){
		    			txtpromo = esto.getResources().getString(R.string.pack05);
		    			prefs.edit().putString("pack05", "si").commit();
		    			prefs.edit().putString("pack05buyed", "si").commit();
		    		}
		    		if(cadena.equals("pack06")){
		    			txtpromo = esto.getResources().getString(R.string.pack06);
		    			prefs.edit().putString("pack06", "si").commit();
		    			prefs.edit().putString("pack06buyed", "si").commit();
		    		}
		    		if(cadena.equals("pack07")){
		    			txtpromo = esto.getResources().getString(R.string.pack07);
		    			prefs.edit().putString("pack07", "si").commit();
		    			prefs.edit().putString("pack07buyed", "si").commit();
		    		}
		    		if(cadena.equals("pack08")){
		    			txtpromo = esto.getResources().getString(R.string.pack08);
		    			prefs.edit().putString("pack08", "si").commit();
		    			prefs.edit().putString("pack08buyed", "si").commit();
		    		}
		    		new AlertDialog.Builder(esto)
					.setIcon(android.R.drawable.btn_star)
					.setTitle("Promo Code")
					.setMessage(txtpromo)
					.setNegativeButton(R.string.aceptar, null)    		
					.show();
		    		
	    		}	    		
			}    		
	    }
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // mHelper gets the first chance at every result, and only results it does not handle reach
	   // super.
	   if (!mHelper.handleActivityResult(requestCode, 
	            resultCode, data)) {
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	@Override
	protected void onDestroy() {
		try{
			// Errors from dispose are swallowed, so nulling the helper, super.onDestroy and
			// unregistering still run.
			if (mHelper != null) mHelper.dispose();
		}catch (Exception e) {
		}
	    mHelper = null;
	    super.onDestroy();
	    
	    // Wrapped so that a failing unregister cannot throw out of onDestroy.
	    try{
			this.unregisterReceiver(this.intentReceiver);
		}catch (Exception e) {
		
		}
	}

	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	       
	    	// A failed purchase returns before any credits are added, the flag is changed or
	    	// anything is consumed.
	    	if (result.isFailure()) {
		         
		        return;
		    }     

		       // SKU to credits: creditos1 gives 500, creditos2 750, creditos3 1000 and creditos4
		       // 2500. An unmatched SKU is neither credited nor consumed. Credits and the
		       // "enablesound" flag are saved before consumeAsync starts, so they do not depend on
		       // its outcome.
		       if (purchase.getSku().equals("creditos1")){
		    	   
		    	   sumarcreditos(500);
		    	   
		       		prefs.edit().putString("enablesound", "false").commit();
		             
		    		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		       }else if (purchase.getSku().equals("creditos2")){
		    	   
		    	   sumarcreditos(750);
		    	   
		        	prefs.edit().putString("enablesound", "false").commit();
		             
		    		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		       }else if (purchase.getSku().equals("creditos3")){
		    	   
		    	   sumarcreditos(1000);
		    	   
		        	prefs.edit().putString("enablesound", "false").commit();
		             
		    		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		       }else if (purchase.getSku().equals("creditos4")){
		    	   
		    	   sumarcreditos(2500);
		    	   
		        	prefs.edit().putString("enablesound", "false").commit();
		             
		    		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		       }
		        
		       
		   
	    }
	};
	
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) 
	    {
	       result.isSuccess();
	    }
	};
	

}
