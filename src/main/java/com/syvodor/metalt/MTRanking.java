/*
 * Shows a ranking list that the MTConsulta service fetches. onCreate asks for ranking "1" straight
 * away, and each of the two buttons asks for ranking "1" or "2" and shows a waiting image in the
 * list. The reply comes back as an "MT_PETICION_RANK" broadcast, and its "CADENA" extra goes to
 * rellenaDatos, which rebuilds the list as one clickable row per entry. Tapping a row opens
 * MTUsuario for that row's user. The receiver is registered in onCreate and unregistered in
 * onDestroy, so replies are handled only while the activity exists.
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MTRanking extends Activity {
	TextView txtAbajo;
	TextView txtRanktit;
	Button btnRank1;
	Button btnRank2;
	/**
	 * Default preferences, read for "enablesound" and for the "server" value passed with every
	 * ranking request.
	 */
	SharedPreferences prefs;
	/**
	 * List container, emptied both by the buttons (to show the wait image) and by rellenaDatos
	 * (before the rows are rebuilt).
	 */
	LinearLayout llItemsMag;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.rank);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    // The banner is added only when "enablesound" is exactly "true"; a missing key gives "",
	    // so no banner is shown.
	    if (prefs.getString("enablesound", "").equals("true")) { // Banner
		    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		    LinearLayout layoutad = (LinearLayout)findViewById(R.id.adLayout);
		    layoutad.addView(adView);
	    	AdRequest request = new AdRequest();
	    	request.addTestDevice("YOUR_TEST_DEVICE_ID");
	    	adView.loadAd(request);
	    }
		llItemsMag = (LinearLayout) findViewById(R.id.llItemsMag);
		btnRank1 = (Button) findViewById(R.id.btnRank1);
		btnRank2 = (Button) findViewById(R.id.btnRank2);
		txtAbajo = (TextView) findViewById(R.id.txtAbajo);
		txtRanktit = (TextView) findViewById(R.id.txtRanktit);
		// Requests ranking "1" and replaces the list with a single wait image, which stays until a
		// reply reaches rellenaDatos and clears the list.
		btnRank1.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
	    		miintent.putExtra("tipo", "petic_rank");
	    		miintent.putExtra("server", prefs.getString("server", ""));
	    		miintent.putExtra("rank", "1");
	    		startService(miintent);
	    		txtAbajo.setText(getApplication().getResources().getText(R.string.pulsauser));
	    		txtRanktit.setText(getApplication().getResources().getText(R.string.ranking1));
	    		llItemsMag.removeAllViews();
	    		ImageView imwait = new ImageView(getApplicationContext());
	    		imwait.setImageResource(R.drawable.wait);
				LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lpa.setMargins(5, 35, 5, 5);
	    		imwait.setLayoutParams(lpa);
				llItemsMag.addView(imwait);
	    	}
		});
		// Same flow as the first button, but for ranking "2" and with its own title and footer
		// texts.
		btnRank2.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
	    		miintent.putExtra("tipo", "petic_rank");
	    		miintent.putExtra("server", prefs.getString("server", ""));
	    		miintent.putExtra("rank", "2");
	    		startService(miintent);
	    		txtAbajo.setText(getApplication().getResources().getText(R.string.ranking3));
	    		txtRanktit.setText(getApplication().getResources().getText(R.string.ranking2));
				llItemsMag.removeAllViews();
	    		ImageView imwait = new ImageView(getApplicationContext());
	    		imwait.setImageResource(R.drawable.wait);
				LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lpa.setMargins(5, 35, 5, 5);
	    		imwait.setLayoutParams(lpa);
				llItemsMag.addView(imwait);
	    	}
		});
	    // The receiver is registered before the first request below is started, so a listener is
	    // already in place for that reply.
	    intentFilter = new IntentFilter();
	    intentFilter.addAction("MT_PETICION_RANK");
	    registerReceiver(intentReceiver, intentFilter);
		// The first load asks for ranking "1" without a wait image, so the list stays as the
		// layout defines it until the reply arrives.
		Intent miintent = new Intent(getBaseContext(), MTConsulta.class);
		miintent.putExtra("tipo", "petic_rank");
		miintent.putExtra("server", prefs.getString("server", ""));
		miintent.putExtra("rank", "1");
		startService(miintent);
	}
	IntentFilter intentFilter;
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // Pairs with registerReceiver in onCreate; without this call the receiver would outlive the
	  // activity.
	  unregisterReceiver(intentReceiver);
	}
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
      		// Broadcasts without extras or without a "CADENA" string are ignored, so the list
      		// keeps whatever it shows.
      		if ("MT_PETICION_RANK".equals(intent.getAction())) {
      			Bundle extras = intent.getExtras();
      			String cadena = (extras == null) ? null : extras.getString("CADENA");
      			if (cadena != null) {
      				rellenaDatos(cadena);
      			}
      		}   
		}
	};	
	/**
	 * Rebuilds the list from a reply such as "ana%%x%%120%%-;;luis%%x%%95%%g", which gives two
	 * rows: "1. ana" with 120 and the "tusdatos" avatar, then "2. luis" with 95 and the avatar
	 * found for "g". Field 1 is not used. An empty reply leaves the list empty.
	 */
	public void rellenaDatos(String recv) {
		llItemsMag.removeAllViews();
	    MTComunes comun = new MTComunes();
		// Each grupos entry is split on ";" below: the first part is compared with the row's group
		// text, and the second part becomes the drawable name.
		String[] grupos = comun.getGrupos(getApplication().getResources().getString(R.string.elige));
		if (!recv.equals("")) {
			// Entries are separated by ";;", their fields by "%%"
			String[] datostmp = recv.split(";;");
			for (int i = 0; i < datostmp.length; i++) {
				// The -1 limit keeps trailing empty fields, so "ana%%x%%120%%" still has 4 fields,
				// with an empty group that gets the default below. Entries with fewer than 4
				// fields are skipped.
				String[] data = datostmp[i].split("%%", -1);
				if (data.length < 4) { continue; }
				LinearLayout2 linear = new LinearLayout2(this);
				linear.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    		lpa.setMargins(2,5,5,5);
				linear.setLayoutParams(lpa);
				linear.setBackgroundColor(0xAA000000);
				linear.setPadding(5, 5, 5, 5);
				// The row keeps its user name so the click handler can read it back.
				linear.setUsuario(data[0]);
				llItemsMag.addView(linear);
				// An empty or "-" group falls back to the drawable name "tusdatos".
				if (data[3]==null) { data[3]="-"; }
				if (data[3].equals("")) { data[3]="-"; }
				if (data[3].equals("-")) { data[3]="tusdatos"; }
				String grupof = data[3];
				// Turns HTML entities back into characters so the received text can match the
				// plain names in grupos.
				grupof = grupof.replaceAll("&yuml;", "\u00ff");
				grupof = grupof.replaceAll("&ntilde;", "\u00f1");
				grupof = grupof.replaceAll("&oacute;", "\u00f3");
				grupof = grupof.replaceAll("&ntilde;", "\u00f1");
				grupof = grupof.replaceAll("&uuml;", "\u00fc");
				grupof = grupof.replaceAll("&ouml;", "\u00f6");
				// The first matching group wins. With no match, data[3] keeps the received text
				// and is used as the drawable name as it is.
				for (int m = 0; m < grupos.length; m++) {
					String[] grupo = grupos[m].split(";");
					if (grupo[0].equals(grupof)) { data[3]=grupo[1]; break; }
				}
				ImageView imgavatar = new ImageView(this);
				// getIdentifier returns 0 when no drawable has that name.
				int resID = getResources().getIdentifier(data[3], "drawable", getPackageName());
				imgavatar.setMaxHeight(50);
				imgavatar.setMaxWidth(70);
				imgavatar.setAdjustViewBounds(true);
				imgavatar.setImageResource(resID);
				linear.addView(imgavatar);
				ViewGroup.LayoutParams lparams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
				TextView mitv = new TextView(this);
	    		mitv.setTextColor(Color.WHITE);
	    		// Text size drops by position: 24, 23 and 22 for the first three entries, then 20.
	    		// The index i counts skipped entries too, so both the size and the shown number
	    		// "i+1" follow the position in the reply.
	    		if (i==0) { mitv.setTextSize(24); }
	    		if (i==1) { mitv.setTextSize(23); }
	    		if (i==2) { mitv.setTextSize(22); }
	    		if (i>2) { mitv.setTextSize(20); }
	    		mitv.setGravity(Gravity.CENTER_VERTICAL);
	    		mitv.setLayoutParams(lparams);
	    		mitv.setPadding(8, 0, 0, 0);
	    		mitv.setText((i+1) + ". " + data[0]);
				linear.addView(mitv);
				ViewGroup.LayoutParams lparams2= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				TextView mitv2 = new TextView(this);
	    		mitv2.setTextColor(Color.YELLOW);
	    		mitv2.setTextSize(24);
	    		mitv2.setGravity(Gravity.RIGHT);
	    		mitv2.setLayoutParams(lparams2);
	    		mitv2.setPadding(0, 0, 0, 0);
	    		mitv2.setShadowLayer(1, 2, 2, Color.BLACK);
	    		// Field 2 is shown right-aligned in yellow with a shadow.
	    		mitv2.setText(data[2]);
				linear.addView(mitv2);
	    		// The clicked view is the row itself, cast back to LinearLayout2 to get its user.
	    		// This activity then finishes, so going back from MTUsuario does not return here.
	    		linear.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						LinearLayout2 vg2 = (LinearLayout2) v;
		    		    Intent intent2 = new Intent(MTRanking.this, MTUsuario.class);
		    		    intent2.putExtra("user", vg2.getUsuario());
		    		    startActivity(intent2);
		    		    finish();
					}
				});
			}
		}
	}	
	private AdView adView;
	
	/**
	 * A LinearLayout that only adds a stored user name, set while the row is built and read when
	 * it is clicked.
	 */
	class LinearLayout2 extends LinearLayout {
		String usuario;
		public String getUsuario() {
			return usuario;
		}
		public void setUsuario(String u) {
			usuario = u;
		}
		public LinearLayout2(Context context) {
			super(context);
		}
	}

}
