/*
 * Runs as a background service that turns each incoming request intent into either an HTTP GET
 * against a game server or a locally built multiple-choice quiz question, and reports results back
 * through broadcast intents. onHandleIntent reads the server base URL and a "tipo" string from the
 * intent, picks the matching branch, builds a query string for recibe.php or peticion.php, and
 * fetches the reply as text through DownloadText, which relies on OpenHttpConnection. Most
 * branches put that reply into a broadcast under the extra "CADENA" with a branch-specific action,
 * so a caller must register for that action to see the result. The question branch instead draws
 * records from semicolon-separated string tables and assembles a question, its right answer and
 * three distinct wrong ones. Helper methods cover image download and scaling, an MD5 check value,
 * a connectivity probe and a multipart file upload.
 */
package com.syvodor.metalt;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * As an IntentService, queued intents are handled one at a time on a single worker thread, so the
 * per-request fields below are overwritten by each request in turn rather than shared by
 * concurrent ones.
 */
public class MTConsulta extends IntentService {
	
	/**
	 * Base server URL copied from the "server" extra at the start of every request. Script names
	 * are appended to it with no separator, so the value has to end with a slash for "recibe.php"
	 * to become a path segment.
	 */
	String URLSERVER;
	/**
	 * Script name set at the start of onHandleIntent; several branches use this field while others
	 * write "recibe.php" literally, so renaming the server script means changing both forms.
	 */
	String recibe_php;
	/**
	 * Script name used only by the "nueva_partida" branch, also assigned at the start of
	 * onHandleIntent.
	 */
	String peticion_php;
	int tipo9,tipo13,tipo14,tipo15,tipo19;
	String comunid_esc,comunid_ban;

	/**
	 * The no-argument constructor lets the system instantiate the service; the string passed up
	 * names the worker thread.
	 */
	public MTConsulta() {
		super("Consulta");
	}

	
	/**
	 * Returns a whole number from min to max inclusive by scaling Math.random() by the negative
	 * width (min-max-1), truncating toward zero and adding max. Example with (1,8): r*(-8) lies in
	 * (-8,0], truncation gives -7..0, and adding 8 yields 1..8. With min equal to max, e.g. (0,0),
	 * the product is in (-1,0], truncates to 0, and the result is always 0.
	 */
	public int aleatorio(int min,int max) {
	   // Casting truncates toward zero, which is what keeps both ends reachable here; rounding
	   // instead would shift the range.
	   return (int)(Math.random() * (min-max-1)) + max;
	}
	
	
	/**
	 * Builds a new array holding every element of A followed by every element of B. Example: {"a"}
	 * and {"b","c"} give {"a","b","c"}.
	 */
	public String[] concat(String[] A, String[] B) {
		 String[] C= new String[A.length+B.length];
		 // Copies A into the first A.length slots, then the second copy starts at offset A.length
		 // so the two parts never overlap.
		 System.arraycopy(A, 0, C, 0, A.length);
		 System.arraycopy(B, 0, C, A.length, B.length);
		 return C;
		}
	
	   
	/**
	 * Dispatches on the "tipo" extra; every branch is an independent if on a distinct literal, so
	 * at most one of them runs per intent. Network calls are made synchronously here, which the
	 * IntentService worker thread permits.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Both script names are reassigned before any branch reads them, so their values never
		// depend on an earlier request.
		peticion_php="peticion.php";
		recibe_php="recibe.php";
		
		// The Bundle and intent.getStringExtra read the same extras, which is why branches mix the
		// two accessors for the same kind of value.
		Bundle extras=intent.getExtras();
		URLSERVER  = extras.getString("server");
		
    	// A missing "tipo" skips every branch, so such an intent does nothing and sends no
    	// broadcast.
    	String tipo=intent.getStringExtra("tipo");
    	depura("tipo","onHandleIntent: "+tipo);
        if (tipo!= null) {
        	
        	if (tipo.equals("comprapack")) {
        		// Action r3 sends user id, pack and price straight into the query without
        		// encoding, so these values are expected to be URL-safe already; the reply text is
        		// discarded and no broadcast follows.
        		String envia=URLSERVER+"recibe.php?ac=r3&u="+intent.getStringExtra("iduser")+"&k="+intent.getStringExtra("pack")+"&p="+intent.getStringExtra("precio");
        		depura("envia: "+envia);
        		DownloadText(envia);
        	}
        	if (tipo.equals("promocode")) {
        		// Action r2 submits a promo code; the server reply, or "" if the request failed,
        		// goes back under action MT_PROMOCODE.
        		String envia=URLSERVER+"recibe.php?ac=r2&u="+intent.getStringExtra("iduser")+"&g="+intent.getStringExtra("codigo");
        		depura("envia: "+envia);
        		String cadena=DownloadText(envia);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("MT_PROMOCODE");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("sumacreditos")) {
        		// The credit count is sent twice: raw as "cred" and offset by 745 as "g", with "h"
        		// the MD5 of the offset value plus a fixed suffix from calculaMd5. Example: num 10
        		// gives g=755, cred=10 and h = calculaMd5("755"). A missing "num" extra defaults
        		// to 0, so g becomes 745.
        		int numcred=intent.getIntExtra("num", 0);
        		numcred=numcred+745;
				String miMd5=calculaMd5(String.valueOf(numcred));
				String envia=URLSERVER+"recibe.php?ac=r1&u="+intent.getStringExtra("iduser")+"&g="+numcred+"&cred="+intent.getIntExtra("num", 0)+"&h="+miMd5;
				depura("envia: "+envia);
				DownloadText(envia);
        	}
        	
        	// Updates profile data; country, group, password and both user names pass through
        	// Uri.encode, so spaces or '&' in them cannot break the query, while "idioma" is
        	// inserted as is.
        	if (tipo.equals("cambia_datos")) {
        		String pais=intent.getStringExtra("pais");
        		pais=Uri.encode(pais);
        		
        		String grupo=intent.getStringExtra("grupo");
        		grupo=Uri.encode(grupo);
        		
        		String envia=URLSERVER+"recibe.php?ac=2&p="+pais+"&i="+intent.getStringExtra("idioma")+"&g="+grupo+"&w="+Uri.encode(intent.getStringExtra("passwd"))+"&a="+Uri.encode(intent.getStringExtra("user_antes"))+"&d="+Uri.encode(intent.getStringExtra("user_desp"));
        		depura("envia: "+envia);
				// The reply is broadcast under MT_CAMBIADATOS whether or not the request
				// succeeded; on failure CADENA is the empty string.
				String cadena=DownloadText(envia);
		        
				 Intent broadcastIntent = new Intent();
	             broadcastIntent.setAction("MT_CAMBIADATOS");
	             broadcastIntent.putExtra("CADENA",cadena);
	             getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("mp_result")) {
        		// Action md asks for a result by match id; the reply is broadcast as MP_RESULT.
        		String envia=URLSERVER+"recibe.php?ac=md&idp="+intent.getStringExtra("idmp");
        		depura("envia: "+envia);
				String cadena=DownloadText(envia);
		        
				Intent broadcastIntent = new Intent();
	            broadcastIntent.setAction("MP_RESULT");
	            broadcastIntent.putExtra("CADENA",cadena);
	            getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("mp_enter")) {
        		// Action mc joins match "idmp" for user "iduser"; the reply goes out as MP_ENTER.
        		String e="recibe.php?ac=mc&idp="+intent.getStringExtra("idmp")+"&idu="+intent.getStringExtra("iduser");
        		String cadena=DownloadText(URLSERVER+e);
    	        
    			Intent broadcastIntent = new Intent();
    	        broadcastIntent.setAction("MP_ENTER");
    	        broadcastIntent.putExtra("CADENA",cadena);
    	        getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("mp_entercod")) {
        		// Action me joins a match by code instead of by id; the reply goes out as
        		// MP_ENTERCOD.
        		String e="recibe.php?ac=me&cod="+intent.getStringExtra("cod")+"&idu="+intent.getStringExtra("iduser");
        		String cadena=DownloadText(URLSERVER+e);
    	        
    			Intent broadcastIntent = new Intent();
    	        broadcastIntent.setAction("MP_ENTERCOD");
    	        broadcastIntent.putExtra("CADENA",cadena);
    	        getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("mp_petic_par")) {
        		String e="recibe.php?ac=mb";
        		
        		String tusers=extras.getString("tusers");
        		if (!tusers.equals("todos")) {
        			e+="&u="+tusers;
        		}
        		
       		 	depura("envia: "+URLSERVER+e);
       		 		
       		 	String cadena=DownloadText(URLSERVER+e);
    	        
       		 	Intent broadcastIntent = new Intent();
    	        broadcastIntent.setAction("PETICION_MP");
    	        broadcastIntent.putExtra("CADENA",cadena);
    	        getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("mp_crear")) {
        		String p="n";
        		// The boolean "pri" is sent as r=s when true and r=n otherwise, including when the
        		// extra is absent and getBoolean returns false.
        		boolean pri=extras.getBoolean("pri");
        		if (pri==true)
					p="s";
        		
        		// Action ma creates a match; the reply, broadcast as CREAR_COD, is passed back
        		// unparsed for the receiver to read.
        		String cadena=DownloadText(URLSERVER+"recibe.php?ac=ma&j="+extras.getString("numj")+
        													"&f="+intent.getStringExtra("numf")+
        													"&p="+intent.getStringExtra("nump")+
        													"&t="+intent.getStringExtra("t")+
        													"&idu="+intent.getStringExtra("iduser")+
        													"&r="+p);
    	        
       		 	Intent broadcastIntent = new Intent();
    	        broadcastIntent.setAction("CREAR_COD");
    	        broadcastIntent.putExtra("CADENA",cadena);
    	        getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("mp_envptos")) {
        		// Action mf reports points for a match; the reply is ignored and nothing is
        		// broadcast.
        		String e="recibe.php?ac=mf&j="+intent.getStringExtra("iduser")+"&i="+intent.getStringExtra("idp")+"&p="+intent.getStringExtra("p");
        		DownloadText(URLSERVER+e);
        	}
        	
        	
        	if (tipo.equals("enviar_grupo")) {
        		String grupo=extras.getString("grupo");
        		// The group name is encoded before it is placed in the "g" parameter of action r.
        		grupo=Uri.encode(grupo);
        		String enviacad=URLSERVER+recibe_php+"?ac=r&g="+grupo;
				depura("enviacad: ","e: "+enviacad);
				DownloadText(enviacad);
    		}
        	
        	if (tipo.equals("reto")) {
        		// Only "user2" is encoded here; "user1", "reto" and "avatar" go in as given.
        		String enviacad=URLSERVER+recibe_php+"?ac=q&u1="+extras.getString("user1")+"&u2="+Uri.encode(extras.getString("user2"))+"&t="+extras.getString("reto")+"&a="+extras.getString("avatar");
				depura("enviacad: ","e: "+enviacad);
				String cadena=DownloadText(enviacad);
				depura("cadena: ","c: "+cadena);
				
				Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("MTRETO");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("envia_reto")) {
    			// The sender reports as u1 when it is the user who created the challenge and as u2
    			// otherwise, so the server can tell which side's points these are. "user" must be
    			// present since equals is called on it.
    			String u="u1";
    			if (!extras.getString("user").equals(extras.getString("creareto"))) {
    				u="u2";
    			}
        		
        		String enviacad=URLSERVER+recibe_php+"?ac=q2&"+u+"="+extras.getString("user")+"&p="+extras.getString("ptos")+"&idr="+extras.getString("idreto");
				depura("enviareto: ","e: "+enviacad);
    			DownloadText(enviacad);
    		}
        	
        	if (tipo.equals("peticion_retos")) {
        		// Action q3 lists the challenges for a user; the reply goes out as
        		// MTPETICION_RETOS.
        		String enviacad=URLSERVER+recibe_php+"?ac=q3&u="+extras.getString("iduser");
				depura("enviacad: ","e: "+enviacad);
				String cadena=DownloadText(enviacad);
				depura("cadena: ","c: "+cadena);
				
				Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("MTPETICION_RETOS");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("peticion_num_retos")) {
        		// Action q4 asks for a challenge count; the reply goes out as
        		// MT_PETICION_NUMRETOS.
        		String enviacad=URLSERVER+recibe_php+"?ac=q4&u="+extras.getString("iduser");
				depura("enviacad4: ","e: "+enviacad);
				String cadena=DownloadText(enviacad);
				Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("MT_PETICION_NUMRETOS");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("ultimos_retos")) {
        		// Action q5 takes no user parameter; the reply goes out as ULTIMOS_RETOS.
        		String enviacad=URLSERVER+recibe_php+"?ac=q5";
				depura("enviacad5: ","e: "+enviacad);
				String cadena=DownloadText(enviacad);
				Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("ULTIMOS_RETOS");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	

        	
        	if (tipo.equals("save_avatar")) {
        		String avatar=extras.getString("avatar");
        		String iduser=extras.getString("iduser");
        		// Action p stores the avatar for a user; the reply is ignored.
        		String enviap=URLSERVER+recibe_php+"?ac=p&u="+iduser+"&a="+avatar;
				depura("enviap: "+enviap);
				DownloadText(enviap);
				
        	}
        	
        	if (tipo.equals("envio_ptos")) {
        		String ptos=extras.getString("puntos");
        		String iduser=extras.getString("iduser");
        		// Action m submits points for a user; the reply is ignored and no broadcast
        		// follows.
        		String enviap=URLSERVER+recibe_php+"?ac=m&u="+iduser+"&p="+ptos;
				DownloadText(enviap);
				
        	}

        	if (tipo.equals("nueva_partida")) {
        		String dificultad="";
        		// isOnline first probes a fixed host, so with no reachable network the whole
        		// branch is skipped and no request is sent.
        		if (isOnline()) {
        			dificultad=extras.getString("dificultad");
        			
        			String pais=extras.getString("pais");
        			pais=Uri.encode(pais);
        			
        			// Difficulty words map to single letters: "facil" to f, "normal" to n,
        			// "dificil" to d; any other value is sent unchanged.
        			if (dificultad.equals("facil")) {
        				dificultad="f";
        			}
        			if (dificultad.equals("normal")) {
        				dificultad="n";
        			}
        			if (dificultad.equals("dificil")) {
        				dificultad="d";
        			}
        			String iduser=extras.getString("iduser");
        			// This is the only branch that calls peticion_php, with x=1 plus user, encoded
        			// country and difficulty letter.
        			String enviap=URLSERVER+peticion_php+"?x=1&u="+iduser;
        			enviap=enviap+"&p="+pais+"&d="+dificultad;
        			DownloadText(enviap);
        		}
        		
        	}
        	
        	if (tipo.equals("nuevo_reg")) {
        		String enviacad=URLSERVER+recibe_php+"?ac=n&u="+extras.getString("iduser")+"&i="+extras.getString("idioma")+"&p="+Uri.encode(extras.getString("pais"));
        		
        		// Spaces still left after encoding, for example in the unencoded user id or
        		// language, are replaced with %20 so the URL stays one token.
        		enviacad=enviacad.replaceAll(" ", "%20");

				depura("enviacad: ","e: "+enviacad);
				String cadena=DownloadText(enviacad);
    	        
    			Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("MT_NUEVO_REG");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
    		}
        	
        	// Builds a quiz question locally with no network call and broadcasts it as
        	// PETICION_PREGUNTA with the question text in CADENA and the question type in
        	// "tipopreg".
        	if (tipo.equals("petic_pregunta")) {
        		String dificultad=extras.getString("dificultad");
        		String pais=extras.getString("pais");
        		pais.replace(" ", "%20");
        		
        		if (dificultad.equals("facil")) {
    				dificultad="f";
    			}
        		if (dificultad.equals("normal")) {
    				dificultad="n";
    			}
        		if (dificultad.equals("dificil")) {
    				dificultad="d";
    			}
        		int tipopreg_ant=extras.getInt("tipopregant");
        		// Draws a question type from 1 to 8 before any pack is considered.
        		int tipopreg=aleatorio(1,8);
        		
        		depura("tipopreg: "+tipopreg);
        		depura("tipopreg_ant: "+tipopreg_ant);
        		
        		// Steps the type down by one when it matches the previous question's type.
        		// Example: previous 5 and draw 5 give 4; previous 1 and draw 1 give 0, which is
        		// raised back to 1, so type 1 can still repeat.
        		if (tipopreg==tipopreg_ant) {
        			tipopreg=tipopreg-1;
        			if (tipopreg<=0) {
        				tipopreg=1;
        			}
        		}
        		
				depura("tipopreg: "+tipopreg);
        		
        		// Each packNN extra must be present, because it is compared with equals("si")
        		// below; only the exact value "si" enables a pack.
        		String epack01=extras.getString("pack01");
        		String epack02=extras.getString("pack02");
        		String epack03=extras.getString("pack03");
        		String epack04=extras.getString("pack04");
        		String epack05=extras.getString("pack05");
        		String epack06=extras.getString("pack06");
        		String epack07=extras.getString("pack07");
        		String epack08=extras.getString("pack08");
        		
				
				// Base pool of records, each a ';'-separated string: [0] group name, [1] image
				// key, [2] genre, [3] country, [4] album, [5] year, [6] onward songs. Country
				// names come from string resources, so they appear in the device language. A
				// record that ends in ';' gains no empty song, because String.split drops trailing
				// empty strings.
				String[] grupos1 = { 
								"Megadeth;megadeth;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Youthanasia;1994;A Tout le Monde;Train of Consequences;Peace Sells;In My Darkest Hour;Go to Hell;Symphony of Destruction;Foreclosure of a Dream;Public Enemy No. 1",
								"Accept;accept;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";Balls to the Wall;1983;Head over Heels;Im a Rebel;Objection Overruled",
								"AC DC;acdc;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.australia)+";Back in Black;1980;Hells Bells;Highway to Hell;Let There Be Rock;Hells Bells;Back in Black",
								"Aerosmith;aerosmith;Hard Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";Get a Grip;1993;Livin on the edge;Amazing;Walk this way;Dream on;What it takes",
								"Alice Cooper;alicecooper;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Welcome to My Nightmare;1975;Devil s Food;Schools Out",
								"Anthrax;anthrax;Thrash;"+getApplicationContext().getResources().getString(R.string.usa)+";Among the Living;1987;I Am the Law;Only;Antisocial;Got the Time;Room for One More",
								"Dream Theater;dreamtheater;Progressive;"+getApplicationContext().getResources().getString(R.string.usa)+";Images and Words;1992;Pull Me Under;Forsaken;Raw Dog;On the Backs of Angels;As I Am",
								"Black Sabbath;blacksabbath;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Paranoid;1970;War Pigs;Paranoid;Iron Man",
								"Deep Purple;deeppurple;Hard Rock;"+getApplicationContext().getResources().getString(R.string.uk)+";Perfect Strangers;1984;Knocking at Your Back Door;Black Night;Highway Star;Smoke on the Water",
								"Iron Maiden;ironmaiden;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Fear of the Dark;1992;Afraid to Shoot Strangers;The Trooper;Flight of Icarus;Can I Play with Madness;Wasted Years;Running Free",
								"Kiss;kiss;Hard Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";Dressed to Kill;1975;Rock Bottom;Detroit Rock City;Rock and Roll All Nite",
								"Metallica;metallica;Thrash;"+getApplicationContext().getResources().getString(R.string.usa)+";Master of Puppets;1986;Welcome Home (Sanitarium);Enter Sandman;The Unforgiven;Nothing Else Matters;Whiskey in the Jar;Creeping Death;Hero of the Day;The Day That Never Comes",
								"Led Zeppelin;ledzeppelin;Hard Rock;"+getApplicationContext().getResources().getString(R.string.uk)+";IV;1971;Stairway to Heaven;Communication Breakdown",
								"Linkin Park;linkinpark;Nu Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Hybrid Theory;2000;Crawling;In the End;Somewhere I Belong;Faint;The Catalyst",
								"Marilyn Manson;marilynmanson;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Mechanical Animals;1998;The Dope Show;The Beautiful People;Tourniquet;Antichrist Superstar;Rock Is Dead;mOBSCENE",
								"Sepultura;sepultura;Thrash;"+getApplicationContext().getResources().getString(R.string.brasil)+";Chaos A.D.;1993;Refuse Resist;Slave New World;Territory;Roots Bloody Roots;Attitude;Ratamahatta;Arise",
								"Rage Against the Machine;ratm;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Rage Against the Machine;1992;Killing in the Name;Wake Up;Bulls on Parade;Guerrilla Radio;Vietnow;Bullet in the Head;People of the Sun",
								"Bon Jovi;bonjovi;Hard Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";Keep the Faith;1992;Bed of Roses;Bad Medicine;You Give Love a Bad Name;Always;Livin on a Prayer",
								"Guns N Roses;gnr;Hard Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";Appetite for Destruction;1987;Welcome to the Jungle;Sweet Child o Mine;Paradise City;You Could Be Mine;Dont cry;November Rain;Civil War",
								"Evanescence;evanescence;Gothic;"+getApplicationContext().getResources().getString(R.string.usa)+";Fallen;2003;Bring Me to Life;Going Under;My Immortal",
								"Judas Priest;judaspriest;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Painkiller;1990;A Touch of Evil;Jugulator;Breaking the Law",
								"Nightwish;nightwish;Gothic;"+getApplicationContext().getResources().getString(R.string.finlandia)+";Once;2004;Nemo;Wish I Had an Angel;Bless the Child;The Phantom of the Opera;Amaranth",
								"Rammstein;rammstein;Industrial;"+getApplicationContext().getResources().getString(R.string.alemania)+";Sehnsucht;1997;Du Hast;Engel;Sonne;Links 2-3-4;Ich will;Mutter;Feuer frei!;Amerika;Benzin",
								"Helloween;helloween;Power Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";Keeper of the Seven Keys, Pt. 2;1988;I Want Out;Future World;Dr. Stein;Perfect Gentleman;Sole Survivor;The Time of the Oath;Forever and One Live",
								"Queen;queen;Hard Rock;"+getApplicationContext().getResources().getString(R.string.uk)+";A Night at the Opera;1975;Bohemian Rhapsody;Seven Seas of Rhye;We Are the Champions;We Will Rock You;Radio Ga Ga;I Want to Break Free;Friends Will Be Friends;Innuendo;Im Going Slightly Mad;Headlong;I Cant Live With You;The Show Must Go On",
                                "Mastodon;mastodon;Progressive;"+getApplicationContext().getResources().getString(R.string.usa)+";Crack the Skye;2009;Oblivion;Black Tongue;Iron Tusk;Blood and Thunder",
                                "Def Leppard;defleppard;Hard Rock;"+getApplicationContext().getResources().getString(R.string.uk)+";Adrenalize;1992;Make Love Like a Man",
                                "Diamond Head;diamondhead;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Death and Progress;1993;Shoot Out the Lights",
                                "Mötley Crüe;motley;Glam Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Shout at the Devil;1983;Looks That Kill;Smokin in the Boys Room;Home Sweet Home;Girls, Girls, Girls;Wild Side;Dr. Feelgood;Kickstart My Heart",
                                "Manowar;manowar;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Kings of Metal;1988;Heart of Steel;Carry On",
                                "Whitesnake;whitesnake;Hard Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";Slip of the Tongue;1989;Fool for Your Loving 89;Still of the Night;Here I Go Again 87;Is This Love",
                                "Scorpions;scorpions;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";Lovedrive;1979;Loving You Sunday Morning;No One Like You;Rock You Like a Hurricane;Big City Nights;Still Loving You;Rhythm of Love;Wind of Change;Send Me an Angel;Humanity",
                                "Soundgarden;soundgarden;Grunge;"+getApplicationContext().getResources().getString(R.string.usa)+";Superunknown;1994;Black Hole Sun;Spoonman;The Day I Tried to Live;Jesus Christ Pose;Pretty Noose",
                                "Nirvana;nirvana;Grunge;"+getApplicationContext().getResources().getString(R.string.usa)+";Nevermind;1991;Smells Like Teen Spirit;Come as You Are;Lithium;In Bloom;Heart-Shaped Box;About a Girl;Rape Me",
                                "Nine Inch Nails;nin;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";The Downward Spiral;1994;Closer;March of the Pigs;The Hand That Feeds;Every Day Is Exactly the Same;Survivalism;The Perfect Drug",
                                "Pearl Jam;pearljam;Grunge;"+getApplicationContext().getResources().getString(R.string.usa)+";Ten;1991;Even Flow;Jeremy;Daughter;Animal;Spin the Black Circle;World Wide Suicide",
                                "Pink Floyd;pinkfloyd;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";Wish You Were Here;1975;Shine On You Crazy Diamond;Another Brick in the Wall;Run Like Hell;Comfortably Numb;Money;Take It Back;High Hopes",
                                "Korn;korn;Nu Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Untouchables;2002;Here to Stay;A.D.I.D.A.S.;Good God;Freak on a Leash;Falling Away from Me;Twisted Transistor;Evolution",
                                "Europe;europe;Hard Rock;"+getApplicationContext().getResources().getString(R.string.suecia)+";The Final Countdown;1986;Carrie;The Final Countdown",
                                "Faith No More;faithnomore;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Angel Dust;1992;Easy;A Small Victory;From Out of Nowhere",
                                "Iron Butterfly;ironbutterfly;Hard Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";In-A-Gadda-Da-Vida;1968;Flowers and Beads",
                                "Motörhead;motorhead;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Orgasmatron;1986;Deaf Forever;Overkill;Leaving Here;Ace of Spades;Louie Louie",
                                "Ozzy Osbourne;ozzy;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";The Ultimate Sin;1986;Shot in the Dark;Mama, I m Coming Home;I Dont Wanna Stop;No More Tears",
                                "Pantera;pantera;Thrash;"+getApplicationContext().getResources().getString(R.string.usa)+";Far Beyond Driven;1994;Im Broken;Planet Caravan;A New Level;Cowboys from Hell;Cemetery Gates;Psycho Holiday;Mouth for War;This Love;Hollow;Walk",
                                "Rainbow;rainbow;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Rising;1976;Stargazer;Since You Been Gone;Street of Dreams",
                                "Slayer;slayer;Thrash;"+getApplicationContext().getResources().getString(R.string.usa)+";Reign in Blood;1986;Angel of Death;Raining Blood;Eyes of the Insane;Jihad",
                                "Van Halen;vanhalen;Hard Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";1984;1984;Jump;Poundcake;When Its Love",
                                
                                "Deftones;deftones;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";White Pony;2000;Change (In the House of Flies);Digital Bath;Minerva;Hexagram;Hole in the Earth",
                                "HIM;him;Ghotic;"+getApplicationContext().getResources().getString(R.string.finlandia)+";Dark Light;2005;Wings of a Butterfly;Vampire Heart;Killing Loneliness;The Kiss of Dawn;Gone with the Sin;Poison Girl",
                                "In Flames;inflames;Death Metal;"+getApplicationContext().getResources().getString(R.string.suecia)+";Come Clarity;2006;Take This Life;Alias;Cloud Connected;The Quiet Place",
                                "Limp Bizkit;limpbizkit;Nu Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Chocolate Starfish and the Hot Dog Flavored Water;2000;My Generation;Take a Look Around;Nookie;Eat You Alive",
                                "Slipknot;slipknot;Nu Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Iowa;2001;Left Behind;Wait and Bleed;Spit It Out",
                                "System of a Down;soad;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Toxicity;2001;Chop Suey!;Sugar;Hypnotize;Lonely Day;Aerials",
                                "Tool;tool;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Lateralus;2001;Parabola;Sober;Vicarious;The Pot;Jambi",
                                "Kreator;kreator;Thrash;"+getApplicationContext().getResources().getString(R.string.alemania)+";Outcast;1997;Leave This World Behind;Isolation;Lost;Renewal",
                                "Paradise Lost;paradiselost;Gothic;"+getApplicationContext().getResources().getString(R.string.uk)+";Draconian Times;1995;The Last Time;As I Die;Embers Fire;Mouth;Erased",
                                "Poison;poison;Glam Rock;"+getApplicationContext().getResources().getString(R.string.usa)+";Flesh & Blood;1990;Something to Believe In;I Want Action;Stand;Shut Up, Make Love",
                                "Epica;epica;Gothic;"+getApplicationContext().getResources().getString(R.string.holanda)+";The Divine Conspiracy;2007;Never Enough;Chasing the Dragon;The Phantom Agony",
                                "Within Temptation;wt;Gothic;"+getApplicationContext().getResources().getString(R.string.holanda)+";Mother Earth;2000;Ice Queen;Stand My Ground;Memories",
                                "Soulfly;soulfly;Thrash;"+getApplicationContext().getResources().getString(R.string.brasil)+";Primitive;2000;Back to the Primitive;Eye for an Eye:Umbabarauma;Tribe;Blood Fire War Hate;",
                                "Blind Guardian;blindguardian;Power Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";Nightfall in Middle-Earth;1998;Mirror Mirror;A Past and Future Secret;The Bard s Song (In the Forest);Another Stranger Me",
                                "DIO;dio;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Holy Diver;1983;Rainbow in the Dark;Hungry for Heaven;All the Fools Sailed Away",
                                "Stratovarius;stratovarius;Power Metal;"+getApplicationContext().getResources().getString(R.string.finlandia)+";Episode;1996;Forever;Destiny;Black Diamond",
                                "Opeth;opeth;Progressive;"+getApplicationContext().getResources().getString(R.string.suecia)+";Watershed;2008;Burden;The Devils Orchard;Windowpane;The Grand Conjuration",
                                "Cradle of Filth;cof;Death Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Cruelty and the Beast;1998;Twisted Nails of Faith;Her Ghost in the Fog - Dance Macabre;Babalon A.D. (So Glad for the Madness)",
                                "Children of Bodom;cob;Death Metal;"+getApplicationContext().getResources().getString(R.string.finlandia)+";Follow the Reaper;2000;Hate Me!;Downfall;Are You Dead Yet?",
                                "White Zombie;whitezombie;Industrial;"+getApplicationContext().getResources().getString(R.string.usa)+";Astro-Creep: 2000;1995;More Human than Human;I, Zombie;Thunder Kiss 65;Im Your Boogieman",
                                "Yngwie Malmsteen;yngwie;Power Metal;"+getApplicationContext().getResources().getString(R.string.suecia)+";Odyssey;1988;Heaven Tonight;Black Star;Far Beyond the Sun",
                                "Saxon;saxon;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Crusader;1984;Sailing to America;Rock the Nations",
                                "Queensrÿche;queensryche;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Promised Land;1994;I Am I;Queen of the Reich;Gonna Get Close to You;Empire",
                                "Fear Factory;fearfactory;Industrial;"+getApplicationContext().getResources().getString(R.string.usa)+";Demanufacture;1985;Replica;Shock;Cars;Descent;Resurrection;Linchpin;Bite the Hand That Bleeds",
                                "Cannibal Corpse;cc;Death Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";The Bleeding;1994;Staring Through the Eyes of the Dead",
                                "Cream;cream;Hard Rock;"+getApplicationContext().getResources().getString(R.string.uk)+";Fresh Cream;1966;I Feel Free",
                                "Incubus;incubus;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Morning View;2001;Drive;Megalomaniac;Anna Molly;Love Hurts",
                                "Porcupine Tree;ptree;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";Deadwing;2005;Lazarus;Fear of a Blank Planet;Way Out of Here;Time Flies",
                                "Barón Rojo;baronrojo;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.espana)+";Larga vida al Rock And Roll;1981;Barón Rojo",
                                "Sirenia;sirenia;Gothic;"+getApplicationContext().getResources().getString(R.string.noruega)+";At Sixes and Sevens;2002;Meridian;Sister Nightfall;Lithium and a Lover;Voices Within",
                                "Lacuna Coil;lacunacoil;Gothic;"+getApplicationContext().getResources().getString(R.string.italia)+";Comalies;2002;Heavens a Lie;Swamped;Our Truth",
                                "Skid Row;skidrow;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Subhuman Race;1995;Into Another;Youth Gone Wild;18 and Life;Monkey Business;Slave to the Grind",
                                "Napalm Death;napalmdeath;Death Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Diatribes;1996;Greed Killing",
                                
                                "Extremoduro;extremoduro;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Agila;1996;So payaso;Sucede;Jesucristo García;deltoya",
                                "Marea;marea;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Revolcón;2000;El Perro Verde;Amor temporero;Como el viento de poniente;Bienvenido al secadero",
                                "Mago de Oz;magooz;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.espana)+";La leyenda de La Mancha;1998;Molinos de viento;Fiesta Pagana;"
		};
				
		// Alternative pool used when "pack01" is enabled, in the same record layout; it replaces
		// the base pool entirely for this question rather than adding to it.
		String[] pack01 = { 						
							"Paradise Lost;paradiselost;Gothic;"+getApplicationContext().getResources().getString(R.string.uk)+";Symbol of Life;2002;True Belief;Remembrance;Gothic;Pity the Sadness;Forever Failure;Enchantment;Hallowed Land;One Second;Say Just Words;So Much Is Lost;Nothing Sacred;Permanent Solution;Isolate;Perfect Mask;Symbol of Life;Dont belong;Never for the Damned;The Enemy;Requiem;The Rise of Denial;Faith Divides Us – Death Unites Us",
							"Anathema;anathema;Gothic;"+getApplicationContext().getResources().getString(R.string.uk)+";A Natural Disaster;2003;Flying;Fragile Dreams;One Last Goodbye;Lightning Song;The Gathering of the Clouds;The Beginning and the End;Untouchable, Part 1;Untouchable, Part 2;Sunlight;The Storm Before the Calm;Deep;Inner Silence;The Lost Child;Empty",
							"My Dying Bride;mydyingbride;Gothic;"+getApplicationContext().getResources().getString(R.string.uk)+";The Angel and the Dark River;1995;The Cry of Mankind;The Manuscript;The Poorest Waltz;For My Fallen Angel;Kneel till Doomsday;For You;A Kiss to Remember;The Dreadful Hours;Like a Perpetual Funeral;Your River;A Tapestry Scorned;Bring Me Victory;My Body, a Funeral;Thy Raven Wings;From Darkest Skies",
							"The Gathering;gathering;Gothic;"+getApplicationContext().getResources().getString(R.string.holanda)+";Mandylion;1995;Leaves;Strange Machines;Kevin's Telescope;The May Song;Liberty Bell;Rollercoaster;Monsters;You Learn About It;Alone;All You Are;No Bird Call;Saturnine;My Electricity;Heroes For Ghosts;Broken Glass",
							"Theatre of Tragedy;theatreoftragedy;Gothic;"+getApplicationContext().getResources().getString(R.string.noruega)+";Aégis;1998;Cassandra;Venus;Storm;Lorelei;Siren;And When He Falleth;Der Tanz der Schatten;Machine;A Hamlet for a Slothful Vassal;Aoede;A Rose for the Dead;Black as the Devil Painteth",
							"Tiamat;tiamat;Gothic;"+getApplicationContext().getResources().getString(R.string.suecia)+";Wildhoney;1994;Whatever That Hurts;Gaia;Cain;The Ar;Cold Seed;Do You Dream Of Me?;Visionaire;Brighter Than the Sun;The Scarred People;Wildhoney",
							"Tristania;tristania;Gothic;"+getApplicationContext().getResources().getString(R.string.noruega)+";Beyond the Veil;1999;Angina;Heretique;Year of the Rat;Mercyside;My Lost Lenore;Evenfall;Beyond the Veil;Equilibrium;Midwintertears;Pale Enchantress;Sanguine Sky;Deadlocked;A Sequel of Decay;The Ravens",
							"Type O Negative;typeonegative;Gothic;"+getApplicationContext().getResources().getString(R.string.usa)+";October Rust;1996;My Grilfriends Girlfriend;Christian Woman;Love You To Death;I Don't Wanna Be Me;Cinnamon Girl;Summer Breeze;Black No. 1;Be My Druidess;Everything Dies;Green Man;Set Me On Fire;Everyone I Love Is Dead;Die With Me;Life Is Killing Me",
							"Nightwish;nightwish;Gothic;"+getApplicationContext().getResources().getString(R.string.finlandia)+";Dark Passion Play;2007;Amaranth;Bye Bye Beautiful;Wishmaster;Storytime;Over the Hills and Far Away;The Kinslayer;Dark Chest of Wonders;Sleeping Sun;The Islander;I Want My Tears Back;The Poet and the Pendulum",
							"Epica;epica;Gothic;"+getApplicationContext().getResources().getString(R.string.holanda)+";Consign to Oblivion;2005;Quietus;Solitary Ground;Sensorium;Unleashed;Storm the Sorrow;Feint;The Obsessive Devotion;Illusive Consensus;Sancta Terra;Martyr of the Free Word;Monopoly on Truth;Our Destiny;Blank Infinity",
							"Lacrimosa;lacrimosa;Gothic;"+getApplicationContext().getResources().getString(R.string.alemania)+";Elodia;1999;Alleine zu zweit;Halt mich;Lichtgestalt;Der Morgen danach;Copycat;Irgendein Arsch ist Immer Unterwegs;Kelch der Liebe;If the World Stood Still a Day;The Turning Point;Verloren;Seele in Not;Stolzes Herz;Sapphire",
							"Within Temptation;wt;Gothic;"+getApplicationContext().getResources().getString(R.string.holanda)+";The Silent Force;2004;Stand My Ground;Angels;Faster;All I Need;Shot in the Dark;Frozen;The Howling;Our Solemn Hour;Mother Earth;In the Middle of the Night;See Who I Am;Forgiven",
							"Moonspell;moonspell;Gothic;Portugal;Irreligious;1996;Opium;Alma Mater;Vampiria;Scorpion Flower;Night Eternal;Luna;Full Moon Madness;Nocturna;Raven Claws;Axis Mundi;Awake;Mephisto"
		};
		
		// Pool for "pack02"; its country field holds only two distinct values, which is why the
		// country question is redirected when this pack is drawn.
		String[] pack02 = {
							"The Offspring;offspring;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Smash;1994;Come Out and Play;The Kids Aren't Alright;Pretty Fly (For a White Guy);Self Esteem;You're Gonna Go Far, Kid;Why Don't You Get a Job?;Want You Bad;Hit That;Staring at the Sun;Original Prankster;Gotta Get Away",
							"Nine Inch Nails;nin;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";With Teeth;2005;Every Day Is Exactly the Same;Hurt;Head Like a Hole;March of the Pigs;Only;Terrible Lie;The Day the World Went Away;Something I Can Never Have;Piggy;Wish;Heresy",
							"Nirvana;nirvana;Grunge;"+getApplicationContext().getResources().getString(R.string.usa)+";In Utero;1993;All Apologies;Polly;Dumb;Breed;The Man Who Sold the World;Drain You;On a Plain;Something in the Way;Pennyroyal Tea;Lounge Act;Territorial Pissings;Where Did You Sleep Last Night;Serve The Servants",
							"Foo Fighters;foo;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";The Colour and the Shape;1997;Everlong;The Pretender;Best of You;Learn to Fly;My Hero;Walk;All My Life;Times Like These;Monkey Wrench;Rope;These Days;Long Road to Ruin;Big Me;Arlandria",
							"Alice in Chains;aliceinchains;Grunge;"+getApplicationContext().getResources().getString(R.string.usa)+";Dirt;1992;Would?;Man in the Box;Stone;Hollow;Rooster;Pretty Done;Down in a Hole;Them Bones;Voices;Nutshell;The Devil Put Dinosaurs Here;Lab Monkey;Low Ceiling;Breath on a Window",
							"Green Day;greenday;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Dookie;1994;Basket Case;American Idiot;Wake Me Up When September Ends;Boulevard of Broken Dreams;Good Riddance (Time of Your Life);21 Guns;When I Come Around;Holiday;Jesus of Suburbia;Welcome to Paradise;Know Your Enemy",
							"Radiohead;radiohead;Alternative;"+getApplicationContext().getResources().getString(R.string.uk)+";OK Computer;1996;Karma Police;Creep;No Surprises;Paranoid Android;High and Dry;Fake Plastic Trees;Everything in Its Right Place;Idioteque;Exit Music (for a Film);Street Spirit (Fade Out);Airbag;Lucky",
							"Papa Roach;paparoach;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Infest;2000;Last Resort;Scars;Getting Away With Murder;Between Angels And Insects;She Loves Me Not;Hollywood Whore;Blood Brothers;Forever;Broken Home;...To Be Loved;Burn",
							"Muse;muse;Alternative;"+getApplicationContext().getResources().getString(R.string.uk)+";Black Holes and Revelations;2006;Supermassive Black Hole;Madness;Starlight;Uprising;Panic Station;Time Is Running Out;Hysteria;Undisclosed Desires;Knights of Cydonia;Supremacy;Feeling Good;Resistance;Plug In Baby",
							"Garbage;garbage;Alternative;"+getApplicationContext().getResources().getString(R.string.uk)+";Version 2.0;1998;I Think I'm Paranoid;Only Happy When It Rains;Stupid Girl;Push It;Queer;The World Is Not Enough;Not Your Kind of People;Blood For Poppies;Special;When I Grow Up",
							"Disturbed;disturbed;Nu Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";The Sickness;2000;Down With the Sickness;Stricken;Inside the Fire;Land of Confusion;Ten Thousand Fists;Indestructible;Stupify",
							"P.O.D.;pod;Alternative;"+getApplicationContext().getResources().getString(R.string.usa)+";Satellite;2001;Youth of the Nation;Boom;Alive;Satellite;Goodbye for Now;Sleeping Awake;Will You;Lost in Forever;Set It Off",
							"Ill Niño;illnino;Nu Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Confession;2003;How Can I Live;What Comes Around;What You Deserve;I Am Loco;This Is War;God Save Us;Te Amo...I Hate You"
		};
		
		// Pool for "pack03", same record layout; no question type is redirected for it.
		String[] pack03 = {
							"Morbid Angel;morbidangel;Death;"+getApplicationContext().getResources().getString(R.string.usa)+";Altars of Madness;1989;Immortal Rites;Maze Of Torment;Chapel Of Ghouls;Suffocation;God of Emptiness;Rapture;Visions From The Dark Side;Bleed For The Devil;Blasphemy",
							"Meshuggah;meshuggah;Death;"+getApplicationContext().getResources().getString(R.string.suecia)+";obZen;2008;Bleed;Combustion;Do Not Look Down;I Am Colossus;Demiurge;The Demon's Name Is Surveillance;ObZen;Break Those Bones Whose Sinews Gave It Motion;Lethargica",
							"Gojira;gojira;Death;"+getApplicationContext().getResources().getString(R.string.francia)+";L'Enfant Sauvage;2012;Explosia;L'Enfant Sauvage;Oroborus;The Axe;Liquid Fire;Toxic Garbage Island;The Gift of Guilt;The Wild Healer;Mouth of Kala;Planned Obsolescence",
							"Lamb of God;lambofgod;Death;"+getApplicationContext().getResources().getString(R.string.usa)+";Ashes of the Wake;2004;Laid to Rest;Redneck;Walk With Me In Hell;Now You've Got Something To Die For;Hourglass;Ghost Walking;Omerta;The Faded Line",
							"Dark Tranquillity;darktranquility;Death;"+getApplicationContext().getResources().getString(R.string.suecia)+";Construct;2013;For Broken Words;Monochromatic Stains;Misery's Crown",
							"Soilwork;soilwork;Death;"+getApplicationContext().getResources().getString(R.string.suecia)+";Figure Number Five;2003;Distortion Sleep;Spectrum Of Eternity;Nerve;The Chainheart Machine;Bulletbeast",
							"Deicide;deicide;Death;"+getApplicationContext().getResources().getString(R.string.usa)+";Legion;1992;Trifixion;Homage For Satan;Sacrificial Suicide;Dead by Dawn;Lunatic of God's Creation;When Satan Rules His World",
							"Testament;testament;Death;"+getApplicationContext().getResources().getString(R.string.usa)+";The Ritual;1992;Return to Serenity;Electric Crown;Souls of Black;Practice What You Preach;Over the wall;Low;The Haunting",
							"Arch Enemy;archenemy;Death;"+getApplicationContext().getResources().getString(R.string.suecia)+";Doomsday Machine;2005;Nemesis;We Will Rise;My Apocalypse;Revolution Begins;Yesterday Is Dead And Gone;No Gods, No Masters",
							"Mercyful Fate;mfate;Black;"+getApplicationContext().getResources().getString(R.string.dinamarca)+";Melissa;1983;Evil;Curse Of The Pharaohs;A Dangerous Meeting;Come To The Sabbath;Into The Coven;Gypsy;Satans fall;Black Funeral;Melissa",
							"Enslaved;enslaved;Black;"+getApplicationContext().getResources().getString(R.string.noruega)+";Vertebrae;2008;The Watcher;Thoughts Like Hammers;Ethica Odini;Havenless"
		};
		
		// Pool for "pack04", same record layout; no question type is redirected for it.
		String[] pack04 = {
							"Porcupine Tree;ptree;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";In Absentia;2002;Trains;Blackest Eyes;The Sound of Muzak;Arriving Somewhere but Not Here;Fear of a Blank Planet;Anesthetize;Halo;The Incident",
							"Dream Theater;dreamtheater;Progressive;"+getApplicationContext().getResources().getString(R.string.usa)+";Black Clouds & Silver Linings;2009;Wither;A Rite of Passage;Another Day;Panic Attack;Take the Time;Forsaken;I Walk Beside You;Under a Glass Moon;Octavarium;The Root of All Evil;Build Me Up, Break Me Down;Endless Sacrifice;The Count of Tuscany",
							"Pink Floyd;pinkfloyd;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";The Wall;1979;Comfortably Numb;Time;The Great Gig in the Sky;Hey You;High Hopes;Have a Cigar;Dogs;Run Like Hell;Learning to Fly;One of These Days;Sheep;What Do You Want From Me;Keep Talking",
							"Rush;rush;Progressive;Canada;Moving Pictures;1981;Tom Sawyer;Limelight;The Spirit of Radio;YYZ;Red Barchetta;Closer To The Heart;Fly By Night;Working Man;Freewill",
							"Symphony X;symphonyx;Progressive;"+getApplicationContext().getResources().getString(R.string.usa)+";Iconoclast;2011;The End of Innocence;Paradise Lost;Iconoclast;Domination;Sea Of Lies;Dehumanized;Of Sins And Shadows;Inferno (Unleash the Fire)",
							"Marillion;marillion;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";Misplaced Childhood;1985;Kayleigh;Lavender;Cover My Eyes;Easter;Warm Wet Circles;Uninvited Guest;Pseudo Silk Kimono;Garden Party;Incommunicado",
							"Uriah Heep;uriahheep;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";Salisbury;1971;Lady in Black;Easy Livin';July Morning;The Wizard;Gypsy;Look At Yourself;Sunrise",
							"King Crimson;kingcrimson;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";Discipline;1981;Matte Kudasai;Heartbeat;Sleepless;21st Century Schizoid Man;Sex Sleep Eat Drink Dream;Atlantic Sampler",
							"Kamelot;kamelot;Progressive;"+getApplicationContext().getResources().getString(R.string.usa)+";The Black Halo;2005;March of Mephisto;When the Lights Are Down;Soul Society;Sacrimony (Angel of Afterlife);Solitaire;Abandoned;Center of the Universe;Ghost Opera",
							"Yes;yes;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";90125;1983;Owner of a Lonely Heart;Roundabout;Long Distance Runaround;Siberian Khatru;Heart of the Sunrise;Mood for a Day;Wonderous Stories;Rhythm of Love;Love Will Find a Way",
							"The Alan Parsons Project;tapp;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";Eye in the Sky;1982;Sirius;Eye In The Sky;Don't Let It Show;Silence & I;Old And Wise;Games People Play;I Robot;\tMammagamma;Don't Answer Me",
							"Asia;asia;Progressive;"+getApplicationContext().getResources().getString(R.string.uk)+";Asia;1982;Heat of the Moment;Only Time Will Tell;Don't Cry;Sole Survivor;Wildest Dreams;Time Again;Who Will Stop The Rain?;Only Time Will Tell;Tomorrow the World",
							"Opeth;opeth;Progressive;"+getApplicationContext().getResources().getString(R.string.suecia)+";Blackwater Park;2001;Harvest;Bleak;In My Time of Need;Hope Leaves;The Drapery Falls;Ghost of Perdition;The Leper Affinity;Coil",
							"Savatage;savatage;Progressive;"+getApplicationContext().getResources().getString(R.string.usa)+";Gutter Ballett;1989;When The Crowds Are Gone;24 Hours Ago;Hall Of The Mountain King;Believe;Edge Of Thorns;All That I Bleed;Strange Wings;Sirens;Power of the night",
							"Fates Warning;fateswarning;Progressive;"+getApplicationContext().getResources().getString(R.string.usa)+";Awaken the Guardian;1986;Guardian;Point of View;Eye to Eye;The Sorceress;Prelude to Ruin;Fata Morgana;We Only Say Goodbye",
							"Devin Townsend Project;dtp;Progressive;Canada;Epicloud;2012;Lucky Animals;Kingdom;Save Our Now;Where We Belong;Hyperdrive!;Effervescent!;Addicted!",
							"Leprous;leprous;Progressive;"+getApplicationContext().getResources().getString(R.string.noruega)+";Bilateral;2011;Forced Entry;Bilateral;Restless;Mb. Indifferentia;Passing;Foe;Coal;Chronic;Dare You"
		};
		
		// Pool for "pack05", same record layout; no question type is redirected for it.
		String[] pack05 = {
							"Dragonforce;dragonforce;Power Metal;"+getApplicationContext().getResources().getString(R.string.uk)+";Inhuman Rampage;2006;Through the Fire and Flames;Operation Ground and Pound;Fury of the Storm;Heroes of Our Time;Revolution Deathsquad;Cry Thunder;Valley Of The Damned;My Spirit Will Go On",
							"Edguy;edguy;Power Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";Rocket Ride;2006;Superheroes;King of Fools;Vain Glory Opera;Tears of a Mandrake;Scarlet Rose",
							"HammerFall;hammerfall;Power Metal;"+getApplicationContext().getResources().getString(R.string.suecia)+";Crimson Thunder;1986;Hearts on Fire;Last Man Standing;Any Means Necessary;Heeding the Call;Blood Bound;Renegade;",
							"WarCry;warcry;Power Metal;"+getApplicationContext().getResources().getString(R.string.espana)+";Alea Jacta Est;2004;El guardián de Troya;Contra el Viento;Hoy Gano Yo;Capitán Lawrence;La Vida En Un Beso;Espíritu de Amor;Nana",
							"Avantasia;avantasia;Power Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";The Metal Opera;2001;Farewell;Lost In Space;Spectres;Sleepwalking;The Seven Angels;Sign Of The Cross",
							"Sonata Arctica;sonataarctica;Power Metal;"+getApplicationContext().getResources().getString(R.string.finlandia)+";Ecliptica;1999;FullMoon;Tallulah;Replica;Paid in Full;Kingdom for a Heart;Black Sheep;Letter to Dana;Last Drop Falls",
							"Gamma Ray;gammaray;Power Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";Land of the Free;1995;Rebellion in Dreamland;Man On A Mission;Send Me A Sign;Land Of The Free;New World Order;Valley Of The Kings;Master Of Confusion",
							"Rhapsody;rhapsody;Power Metal;"+getApplicationContext().getResources().getString(R.string.italia)+";Symphony of Enchanted Lands;1988;Emerald Sword;Dawn of Victory;Holy Thunderforce;The Village of Dwarves;Power of the Dragonflame;Wisdom of the Kings",
							"Iced Earth;icedearth;Power Metal;"+getApplicationContext().getResources().getString(R.string.usa)+";Dystopia;2011;Anthem;Watching Over Me;Burning Times;Angels Holocaust;Pure Evil;Stormrider;Melancholy (holy Martyr)",
							"Helloween;helloween;Power Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";The Dark Ride;2000;If I Could Fly;Eagle Fly Free;Keeper Of The Seven Keys;Mr. Torture;Nabataea;World Of War;March Of Time",
							"Angra;angra;Power Metal;"+getApplicationContext().getResources().getString(R.string.brasil)+";Rebirth;2001;Nova Era;Carry On;Rebirth;Angels Cry;Heroes of sand;Spread Your Fire;Nothing to Say;Bleeding Heart",
							"Sabaton;sabaton;Power Metal;"+getApplicationContext().getResources().getString(R.string.suecia)+";The Art of War;2008;Ghost Division;Cliffs of Gallipoli;Primo Victoria;Panzerkampf;Gott Mit Uns;The Art of War;Attero Dominatus;40:1;The Price of a Mile",
							"Running Wild;runningwild;Speed Metal;"+getApplicationContext().getResources().getString(R.string.alemania)+";The Brotherhood;2002;Pirate Song;Riding The Storm;Under Jolly Roger;Bad To The Bone;Conquistadores;Port Royal;Ballad Of William Kidd;The Rivalry"
		};
		
		// Pool for "pack06": every record has the same group name and country, and only album,
		// image key, year and songs differ, so the question type is limited below to the album-
		// and song-based types.
		String[] pack06 = {
							"Metallica;met_killemall;Thrash;usa;Kill 'Em All;1983;Phantom Lord;Jump in the Fire;Hit the Lights;The Four Horsemen;Whiplash;No Remorse;Seek & Destroy",
							"Metallica;met_ride;Thrash;usa;Ride the Lightning;1984;For Whom the Bell Tolls;Fight Fire with Fire;Fade to Black;Creeping Death;The Call of Ktulu",
							"Metallica;met_master;Thrash;usa;Master of Puppets;1986;Battery;The Thing That Should Not Be;Welcome Home (Sanitarium);Disposable Heroes;Leper Messiah;Orion",
							"Metallica;met_justice;Thrash;usa;...And Justice for All;1988;One;Blackened;Eye of the Beholder;The Shortest Straw;Harvester of Sorrow;The Frayed Ends of Sanity;To Live Is to Die",
							"Metallica;met_metallica;Thrash;usa;Metallica (Black Album);1991;Nothing Else Matters;Enter Sandman;Sad but True;The Unforgiven;Wherever I May Roam;Through the Never;Of Wolf and Man;The God That Failed;My Friend of Misery",
							"Metallica;met_load;Thrash;usa;Load;1996;King Nothing;Ain't My Bitch;Until It Sleeps;King Nothing;Hero of the Day;Bleeding Me;Mama Said;Poor Twisted Me",
							"Metallica;met_reload;Thrash;usa;Reload;1997;The Memory Remains;Fuel;The Unforgiven II;Better Than You;Carpe Diem Baby;Bad Seed;Low Mans Lyric",
							"Metallica;met_stanger;Thrash;usa;St. Anger;2003;Frantic;Some Kind of Monster;Dirty Window;The Unnamed Feeling;Sweet Amber",
							"Metallica;met_magnetic;Thrash;usa;Death Magnetic;2008;My Apocalypse;The Day That Never Comes;Cyanide;The Judas Kiss;All Nightmare Long;Broken, Beat & Scarred;The Judas Kiss;The Unforgiven III"
		};
		
		// Pool for "pack07", built like pack06 with one group name and one country across all
		// records, and limited to the same question types.
		String[] pack07 = {
							"Iron Maiden;iron_iron;Heavy;uk;Iron Maiden (Album);1980;Running Free;Remember Tomorrow;Prowler;Phantom of the Opera;Strange World;Charlotte the Harlot",
							"Iron Maiden;iron_killers;Heavy;uk;Killers;1981;Purgatory;Wrathchild;Murders in the Rue Morgue;Genghis Khan",
							"Iron Maiden;iron_number;Heavy;uk;The Number of the Beast;1982;Invaders;Children of the Damned;22 Acacia Avenue;Run to the Hills;The Number of the Beast;Hallowed Be Thy Name",
							"Iron Maiden;iron_piece;Heavy;uk;Piece of Mind;1983;Flight of Icarus;Where Eagles Dare;Revelations;Die with Your Boots On;The Trooper;Still Life",
							"Iron Maiden;iron_power;Heavy;uk;Powerslave;1984;Aces High;2 Minutes to Midnight;Flash of the Blade;The Duellists;Powerslave;Rime of the Ancient Mariner",
							"Iron Maiden;iron_somewhere;Heavy;uk;Somewhere in Time;1986;Wasted Years;Caught Somewhere in Time;Sea of Madness;Heaven Can Wait;Stranger in a Strange Land;Alexander the Great",
							"Iron Maiden;iron_seven;Heavy;uk;Seventh Son of a Seventh Son;1988;Infinite Dreams;Moonchild;Can I Play with Madness;The Evil That Men Do;Seventh Son of a Seventh Son;The Prophecy;The Clairvoyant;Only the Good Die Young",
							"Iron Maiden;iron_noprayer;Heavy;uk;No Prayer for the Dying;1990;Holy Smoke;Tailgunner;No Prayer for the Dying;Public Enema Number One;Fates Warning;Bring Your Daughter... to the Slaughter;Mother Russia",
							"Iron Maiden;iron_fear;Heavy;uk;Fear of the Dark;1992;Be Quick or Be Dead;From Here to Eternity;Afraid to Shoot Strangers;Wasting Love;Chains of Misery;Judas Be My Guide;Weekend Warrior;Fear of the Dark",
							"Iron Maiden;iron_x;Heavy;uk;The X Factor;1995;Man on the Edge;Lord of the Flies;Sign of the Cross;Fortunes of War;Look for the Truth;The Aftermath",
							"Iron Maiden;iron_virtual;Heavy;uk;Virtual XI;1998;The Angel and the Gambler;Futureal;Como Estais Amigos;Lightning Strikes Twice;The Clansman;When Two Worlds Collide",
							"Iron Maiden;iron_brave;Heavy;uk;Brave New World;2000;Out of the Silent Planet;The Wicker Man;Ghost of the Navigator;Brave New World;Blood Brothers",
							"Iron Maiden;iron_dance;Heavy;uk;Dance of Death;2003;Wildest Dreams;Rainmaker;No More Lies;Montségur;Paschendale",
							"Iron Maiden;iron_amatter;Heavy;uk;A Matter of Life and Death;2006;Different World;The Reincarnation of Benjamin Breeg;These Colours Dont Run;Brighter Than a Thousand Suns;The Pilgrim;The Legacy",
							"Iron Maiden;iron_final;Heavy;uk;The Final Frontier;2010;El Dorado;Satellite 15... The Final Frontier;Mother of Mercy;The Talisman;Coming Home;When The Wild Wind Blows"
		};
		
		// Pool for "pack08": every record uses the same country resource, so the country question
		// cannot find three other countries and is redirected.
		String[] pack08 = {
							"Extremoduro;extremoduro;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Yo, minoría absoluta;2002;Puta;La Vereda de la Puerta de Atrás;Si te vas;Salir;Golfa;Dulce introduccion al caos;A Fuego;Segundo Movimiento: Lo de Fuera;Standby;Buscando una Luna;Tango suicida;Sucede;Ama, Ama, Ama y Ensancha el Alma;Prometeo;El Dia De La Bestia;De Acero;La Hoguera",
							"Marea;marea;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Besos de Perro;2002;En tu agujero;La luna me sabe a poco;Corazón de mimbre;La Rueca;Que se joda el viento;El hijo de la Inés;Duerme conmigo;Los mismos clavos;Trasegando;A La Mierda Primavera;Ciudad de los gitanos;Manuela Canta saetas;El rastro;Mierda y cuchara;Pan Duro;Romance de Jose Etxailarena;Como los trileros",
							"Mago de Oz;magooz;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.espana)+";Gaia;2010;La Costa Del Silencio;Hasta Que El Cuerpo Aguante;La Danza Del Fuego;La Rosa De Los Vientos;La Posada de los Muertos;El Que Quiera Entender Que Entienda;Hoy toca ser feliz;Astaroth;El Santo Grial;Xanandra;Satania;Diabulus in Musica;Desde mi Cielo;El Lago;Finisterra;Van A Rodar Cabezas;Noche Toledana;La Voz Dormida",
							"Platero y Tú;plateroytu;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Muy deficiente;1992;El roce de tu cuerpo;Cigarrito;Hay Poco Rock & Roll;Tras la barra;Juliette;Al Cantar;Voy a acabar borracho;Alucinante;Si Tu Te Vas;Rompe Los Cristales;Mari Madalenas",
							"Los Suaves;lossuaves;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Malas Noticias;1993;Corazón de rock and roll;Dolores se llamaba Lola;Si Pudiera;Palabras Para Julia;Malas Noticias;Dulce Castigo;Adiós, Adiós;Ahora Que Me Dejas;No Me Mires;El Afilador;Dile Siempre Que No Estoy;Como Cada Noche;Maldita Sea Mi Suerte;Pobre Jugador;Hendrix",
							"Soziedad Alkoholika;sa;Thrash metal;"+getApplicationContext().getResources().getString(R.string.espana)+";Intoxikazión etílika;1990;Nos vimos en Berlín;Piedra Contra Tijera;Cuando Nada, Vale Nada;Motxalo!;No Kiero Participar;Pauso Bat;Ratas;S.H.A.K.T.A.L.E.;Palomas Y Buitres;Sorprendente;La Aventura Del Saber;Buenos Momentos;Jaulas De Tierra;Cienzia Asesina;Polvo En Los Ojos;Ariel Ultra;Feliz Falsedad",
							"Barricada;barricada;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Por instinto;1991;En blanco y negro;No Hay Tregua;Oveja Negra;La balanza;Animal Caliente;Todos Mirando;Rojo;Deja Que Esto No Acabe Nunca;Tentando A La Suerte;Víctima;Contra La Pared;No Sé Qué Hacer Contigo;A Toda Velocidad;Esta Es Una Noche de Rock & Roll;Por La Libertad;Pasion Por El Ruido",
							"Rosendo;rosendo;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Loco por incordiar;1985;Agradecido;Masculino singular;Flojos de Pantalón;Pan De Higo;Loco Por Incordiar;No dudaria;Vaya Ejemplar de Primavera;Cada día;Tu que... yo que;Entonces, Duerme;Majete;De qué vas?;Hasta de perfil",
							"Hamlet;hamlet;Nu Metal;"+getApplicationContext().getResources().getString(R.string.espana)+";Sanatorio de muñecos;1994;Irracional;Perdón por vivir;La Fuerza del Momento;Entre la Niebla;Limítate;Mi Soledad;Para Toda Una Vida;Antes y después;Tu Medicina;Siete Historias Diferentes;Queda Mucho Por Hacer;Origen;No Soy Igual;La Sombra del Pasado",
							"Reincidentes;reincidentes;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Nunca es tarde... si la dicha es buena;1994;Vicio;¡Ay! Dolores;Grana y Oro;La Republicana;Un Día Más;Aprendiendo A Luchar;La Historia Se Repite;Resistencia;Un Pueblo;El Sur;Jartos d'aguantá;Odio;Rip Rap;Mi balcón;Carmen;Buenos Tiempos;Andalucía Entera;El Cuento Del Alfajor",
							"Avalanch;avalanch;Heavy Metal;"+getApplicationContext().getResources().getString(R.string.espana)+";El ángel caído;2001;Xana;Alas de Cristal;Antojo de un Dios;Vientos del Sur;Lucero;Delirios de Grandeza;Torquemada;Tierra de Nadie;Corazón Negro;Pelayo;Por Mi Libertad;Cambaral;Alborada;ángel de la muerte;Hacia la Luz;",
							"Héroes del Silencio;hds;Hard Rock;"+getApplicationContext().getResources().getString(R.string.espana)+";Senderos de traición;1990;Entre Dos Tierras;Héroe de leyenda;La lluvia gris;Flor venenosa;Mar adentro;Agosto;Entre dos tierras;Maldito duende;Despertar;Con nombre de guerra;Oración;Nuestros nombres;La Herida;La sirena varada;Tesoro;Flor de loto;Iberia sumergida;La chispa adecuada;Deshacer el mundo;Avalancha;Opio;La Carta"
		};
		
		
				
		// Every path above leaves tipopreg between 1 and 9, with 9 arising only from pack06 or
		// pack07, so one of the builders below always fills this string.
		String cadena="";

		depura("grupos1.length: "+grupos1.length);
		// Starts from a copy of the base pool; it is only replaced if a pack wins the draw below.
		String[] grupos = grupos1.clone();
		depura("grupos.len: "+grupos.length);
		
		// Holds the names of the enabled packs in fixed order pack01 to pack08, so an index into
		// it picks among enabled packs only.
		ArrayList<String> arraypacks = new ArrayList<String>();
		
		
				
		if (epack01.equals("si")) arraypacks.add("pack01");
		if (epack02.equals("si")) arraypacks.add("pack02");
		if (epack03.equals("si")) arraypacks.add("pack03");
		if (epack04.equals("si")) arraypacks.add("pack04");
		if (epack05.equals("si")) arraypacks.add("pack05");
		if (epack06.equals("si")) arraypacks.add("pack06");
		if (epack07.equals("si")) arraypacks.add("pack07");
		if (epack08.equals("si")) arraypacks.add("pack08");
		
		depura("arraypacks.size: "+arraypacks.size());
		// With no pack enabled the base pool is always used.
		if (arraypacks.size()>0) {
			// aleatorio(0,10) yields 0..10, so values 5 to 10 (6 of 11) switch to a pack, about
			// 55% of the time.
			if (aleatorio(0, 10)>4) {
				// Picks an enabled pack uniformly. Example: with two packs enabled aleatorio(0,1)
				// gives index 0 or 1; with one pack it is always 0.
				int nap=aleatorio(0, arraypacks.size()-1);
				String packres=arraypacks.get(nap);
				depura("++++++ packres: "+packres);
				
				if (packres.equals("pack01")) {
					grupos=pack01.clone();
				}
				if (packres.equals("pack02")) {
					grupos=pack02.clone();
					// Type 2 asks for a country, and pack02 has only two distinct countries, so
					// the type is redrawn from 3..8 where distinct values exist.
					if (tipopreg==2) tipopreg=aleatorio(3,8);
				}
				if (packres.equals("pack03")) {
					grupos=pack03.clone();
				}
				if (packres.equals("pack04")) {
					grupos=pack04.clone();
				}
				if (packres.equals("pack05")) {
					grupos=pack05.clone();
				}
				if (packres.equals("pack06")) {
					grupos=pack06.clone();
					// Redraws among 4, 5, 6 and 7, then turns 7 into 9; types 1, 2, 3, 7 and 8
					// rely on group names or countries that are identical across this pack. This
					// redraw also overrides the repeat check against the previous type.
					tipopreg=aleatorio(4,7);
					if (tipopreg==7) tipopreg=9;
				}
				if (packres.equals("pack07")) {
					grupos=pack07.clone();
					// Same restriction as for pack06, for the same reason: the pool has a single
					// group name and country.
					tipopreg=aleatorio(4,7);
					if (tipopreg==7) tipopreg=9;
				}
				if (packres.equals("pack08")) {
					grupos=pack08.clone();
					// Same redirect as for pack02: all pack08 records share one country, so a
					// country question could not gather three distinct wrong answers.
					if (tipopreg==2) tipopreg=aleatorio(3,8);
				}
				
				
			}
		}
		
		// Size of whichever pool was chosen; every record index below is drawn from
		// 0..totalregistros-1.
		int totalregistros=grupos.length;
		depura("totalregistros: "+totalregistros+" **** tipopreg: "+tipopreg);
		
		// cadena: pregunta;respuesta correcta;3 respuestas incorrectas;[grupo]
		
		Intent broadcastIntent = new Intent();
		
		// búsqueda del grupo a partir de su foto:
		if (tipopreg==1) {
			// Type 1: the question field is the image key and the answer is the group name.
			// Example: a record "Name;key;..." starts cadena as "key;Name;".
			int numale=aleatorio(0,totalregistros-1);
			String strgrupo=grupos[numale].toString();
    		
    		String[] grupoarray=strgrupo.split(";");
    		String nombre=grupoarray[0];
    		String foto1=grupoarray[1];
    		cadena=foto1+";"+nombre+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		// Draws records until three group names are gathered that differ from the answer and
    		// from each other; the pool must hold at least four distinct names for this loop to
    		// end.
    		while (true) {
    			correcta=true;
    			int numale2=aleatorio(0,totalregistros-1);
    			grupoa=grupos[numale2].split(";");
    			
    			// Splitting the growing string and starting at j=1 skips the question field, so a
    			// candidate is compared only with the answer and the wrong answers already taken.
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	if (cadac[j].equals(grupoa[0])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[0]+";";
    				// The third accepted wrong answer finishes the question, giving
    				// "question;answer;w1;w2;w3;" with a trailing ';'.
    				if (num>=3) {
    					// The image key is turned into a drawable resource id by name and sent as
    					// int extra "mibm"; getIdentifier returns 0 when no drawable has that
    					// name.
    					int resID=getResources().getIdentifier(foto1 , "drawable", getPackageName());
    					broadcastIntent.putExtra("mibm",resID);
    					depura("cadena1: "+cadena);
    		    		break;
    				}
    				
    			}
    		}
			
		}
		
		// búsqueda país del grupo:
		if (tipopreg==2) {
			// Type 2: the question is the group name and the answer is the country in field 3.
			int max;
			max=totalregistros;
    		
			depura("total: "+grupos.length);
			int numale=aleatorio(0, max-1);
			String strgrupo=grupos[numale].toString();
			depura("numale: "+numale+" g: "+strgrupo);
    		
    		String[] grupoarray=strgrupo.split(";");
    		String nombre=grupoarray[0];
    		String pais1=grupoarray[3];
    		cadena=nombre+";"+pais1+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			// Same rejection loop as type 1, comparing countries in field 3; four distinct
    			// countries must exist in the pool.
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    				depura("cadac["+j+"]:"+cadac[j]+" grupoa[3]:"+grupoa[3]);
    		    	if (cadac[j].equals(grupoa[3])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[3]+";";
    				if (num>=3) {
    					depura("cadena2: "+cadena);
    		    		break;
    				}
    			}
    		}
		}
		
		// búsqueda disco del grupo:
		if (tipopreg==3) {
			// Type 3: the question is the group name and the answer is the album in field 4; wrong
			// answers are other distinct albums.
			int max=totalregistros;
			
			int numale=aleatorio(0, max-1);
			String strgrupo=grupos[numale].toString();
			depura("numale: "+numale+" g: "+strgrupo);
    		
    		String[] grupoarray=strgrupo.split(";");
    		String nombre=grupoarray[0];
    		String disco1=grupoarray[4];
    		cadena=nombre+";"+disco1+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	if (cadac[j].equals(grupoa[4])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[4]+";";
    				if (num>=3) {
    					depura("cadena3: "+cadena);
    		    		break;
    				}
    			}
    		}
		}
		// búsqueda año del disco:
		if (tipopreg==4) {
			// Type 4: the question is the album and the answer is its year in field 5; wrong
			// answers are other distinct years.
			int max=totalregistros;
			
			int numale=aleatorio(0, max-1);
			String strgrupo=grupos[numale].toString();
			depura("numale: "+numale+" g: "+strgrupo);
    		
    		String[] grupoarray=strgrupo.split(";");
    		String disco=grupoarray[4];
    		String anno1=grupoarray[5];
    		cadena=disco+";"+anno1+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	if (cadac[j].equals(grupoa[5])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[5]+";";
    				if (num>=3) {
    					// The group name is appended after the three wrong years as a sixth field.
    					// Example: "Album;1994;1992;1986;1975;Name". Types 5 and 6 append it the
    					// same way.
    					cadena+=grupoarray[0];
    					
    					depura("cadena4: "+cadena);
    		    		break;
    				}
    			}
    		}
		}
		
		//búsqueda canción del disco:
		if (tipopreg==5) {
			// Type 5: the question is the album and the answer is the first song in field 6; wrong
			// answers are other records' first songs.
			int max=totalregistros;
			
			int numale=aleatorio(0, max-1);
			String strgrupo=grupos[numale].toString();
			depura("numale: "+numale+" g: "+strgrupo);
    		
    		String[] grupoarray=strgrupo.split(";");
    		String disco=grupoarray[4];
    		String cancion1=grupoarray[6];
    		cadena=disco+";"+cancion1+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	// Only field 6 of each drawn record is considered, so two records sharing a
    		    	// first song count as one value.
    		    	if (cadac[j].equals(grupoa[6])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[6]+";";
    				if (num>=3) {
    					cadena+=grupoarray[0];
    					
    					depura("cadena5: "+cadena);
    		    		break;
    				}
    				
    			}
    		}
		}
		
		//búsqueda disco en el que aparece la canción:
		if (tipopreg==6) {
			// Type 6 reverses type 5: the question is the first song and the answer is its album;
			// wrong answers are other distinct albums.
			int max=totalregistros;
			
			
			int numale=aleatorio(0, max-1);
			String strgrupo=grupos[numale].toString();
			depura("numale: "+numale+" g: "+strgrupo);
    		
    		String[] grupoarray=strgrupo.split(";");
    		String cancion=grupoarray[6];
    		String disco1=grupoarray[4];
    		cadena=cancion+";"+disco1+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	if (cadac[j].equals(grupoa[4])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[4]+";";
    				if (num>=3) {
    					cadena+=grupoarray[0];
    					
    					depura("cadena6: "+cadena);
    		    		break;
    				}
    				
    			}
    		}
		}
		
		// búsqueda grupo al que pertenece la canción:
		if (tipopreg==7) {
			// Type 7: the question is the first song and the answer is the group name; wrong
			// answers are other distinct group names.
			int max=totalregistros;
			
			int numale=aleatorio(0, max-1);
			String strgrupo=grupos[numale].toString();
			depura("numale: "+numale+" g: "+strgrupo);
    		
    		String[] grupoarray=strgrupo.split(";");
    		String cancion=grupoarray[6];
    		String grupo1=grupoarray[0];
    		cadena=cancion+";"+grupo1+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	if (cadac[j].equals(grupoa[0])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[0]+";";
    				if (num>=3) {
    		    		depura("cadena7: "+cadena);
    		    		break;
    				}
    				
    			}
    		}
		}
		
		// búsqueda grupo al que pertenece una canción cualquiera del disco:
		if (tipopreg==8) {
			// Type 8: like type 7, but the song is picked from anywhere in the record's song list
			// rather than only the first.
			int max=totalregistros;
			int numale=0;
			String strgrupo="";
			String[] grupoarray;
			
			// se repite hasta dar con un registro que tenga canciones
			do {
				numale=aleatorio(0, max-1);
				strgrupo=grupos[numale].toString();
				grupoarray=strgrupo.split(";");
				depura("numale: "+numale+" len:"+grupoarray.length+" g: "+strgrupo);
			} while (grupoarray.length<7);
    		
    		// aleatorio(7, len-1) picks among songs from field 7 on. Example: with 10 fields it
    		// returns 7..9; with exactly 7 fields aleatorio(7,6) collapses to 6, the only song.
    		String cancion=grupoarray[aleatorio(7,grupoarray.length-1)];
    		String grupo1=grupoarray[0];
    		cadena=cancion+";"+grupo1+";";
    		String grupoa[];
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	if (cadac[j].equals(grupoa[0])) {
    		    		correcta=false;
    		    	}
    	    	}
    			if (correcta) {
    				num++;
    				cadena+=grupoa[0]+";";
    				if (num>=3) {
    					depura("cadena8: "+cadena);
    		    		break;
    				}
    				
    			}
    		}
		}
		
		// búsqueda canción del disco a partir de su portada:
		if (tipopreg==9) {
			// Type 9: the question is the album image key and the answer is any of its songs;
			// wrong answers are songs drawn from records with a different image.
			int max=totalregistros;
			
			int numale=aleatorio(0, max-1);
			String strgrupo=grupos[numale].toString();
    		
    		String[] grupoarray=strgrupo.split(";");
    		// Picks the answer from field 6 to the last field. Example: with 9 fields the index is
    		// 6, 7 or 8.
    		String nombre=grupoarray[aleatorio(6, grupoarray.length-1)];
    		String foto1=grupoarray[1];
    		cadena=foto1+";"+nombre+";";
    		
    		// cancion is declared outside the loop, so a drawn record with fewer than seven fields
    		// leaves the song from the previous pass in place.
    		String grupoa[];String cancion="";
    		int num=0;
    		boolean correcta=true;
    		while (true) {
    			correcta=true;
    			
    			int numale2=aleatorio(0, max-1);
    			grupoa=grupos[numale2].split(";");
    			// Wrong songs are drawn from field 7 on; field 6 is never used as a wrong answer
    			// here.
    			if (grupoa.length>=7) {
    				cancion=grupoa[aleatorio(7,grupoa.length-1)];
    			}
    			
    			// A record with the same image key is the same album, so its songs are rejected
    			// even when they differ from the answer.
    			if (grupoa[1].equals(foto1)) {
    				correcta=false;
    			}
    			String[] cadac=cadena.split(";");
    			for (int j=1;j<cadac.length;j++) {
    		    	if (cadac[j].equals(cancion)) {
    		    		correcta=false;
    		    	}
    	    	}
    			
    			if (correcta) {
    				num++;
    				cadena+=cancion+";";
    				depura("ccadena: "+cadena);
    				if (num>=3) {
    					
    					// As in type 1, the album image is sent as a drawable resource id in
    					// "mibm".
    					int resID=getResources().getIdentifier(foto1 , "drawable", getPackageName());
    					broadcastIntent.putExtra("mibm",resID);
    					depura("cadena1: "+cadena);
    		    		break;
    				}
    				
    			}
    		}
		}
		// depura has an empty body, so this and every other call to it has no runtime effect apart
		// from building its argument strings.
		depura("cadena",""+cadena);
			

		
		
		// The question is sent even when type 1 or 9 did not put "mibm" in; a receiver reading it
		// as an int then gets its default value.
		broadcastIntent.setAction("PETICION_PREGUNTA");
		
        broadcastIntent.putExtra("CADENA",cadena);
        // The type travels with the text so the receiver knows how to read the fields, since types
        // 4, 5 and 6 add a sixth field.
        broadcastIntent.putExtra("tipopreg",tipopreg);
        
        getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	
        	if (tipo.equals("envia_codou")) {
        		
        		// Action i submits a code on behalf of a user; the reply goes out as USAR_CODIGO.
        		String envia=URLSERVER+recibe_php+"?ac=i&u="+intent.getStringExtra("iduser")+"&c="+intent.getStringExtra("cod");
        		String cadena=DownloadText(envia);
        		Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("USAR_CODIGO");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
    		}
        	
        	if (tipo.equals("petic_cod_usado")) {
				// Action h asks for a user's used codes; the reply goes out as PETICION_COD_USADO.
				String cadena=DownloadText(URLSERVER+recibe_php+"?ac=h&u="+intent.getStringExtra("iduser"));
		        Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("PETICION_COD_USADO");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	        	
        	if (tipo.equals("petic_cod")) {
				// Action g asks for a user's code; the reply goes out as PETICION_COD.
				String cadena=DownloadText(URLSERVER+recibe_php+"?ac=g&u="+intent.getStringExtra("iduser"));
		        Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("PETICION_COD");
                broadcastIntent.putExtra("CADENA",cadena);
                getBaseContext().sendBroadcast(broadcastIntent);
        	}
        	
        	if (tipo.equals("voto")) {
        		// Action 9 records a vote, with "accion" and the target user "userp"; the reply is
        		// ignored.
        		String accion=extras.getString("accion");
        		
        		DownloadText(URLSERVER+recibe_php+"?ac=9&a="+accion+"&idu="+intent.getStringExtra("userp"));
        	}
				
			if (tipo.equals("petic_rank")) {
				// Action 3 asks for a ranking of type "rank"; the reply goes out as
				// MT_PETICION_RANK.
				String cadena=DownloadText(URLSERVER+recibe_php+"?ac=3&t="+intent.getStringExtra("rank"));
				Intent broadcastIntent = new Intent();
	            broadcastIntent.setAction("MT_PETICION_RANK");
	            broadcastIntent.putExtra("CADENA",cadena);
	            getBaseContext().sendBroadcast(broadcastIntent);
			}
				
			
			if (tipo.equals("petic_user")) {
				// Action 82 asks for one user's data; the reply goes out as PETICION_USER.
				String cadena=DownloadText(URLSERVER+recibe_php+"?ac=82&idu="+intent.getStringExtra("userp"));
				Intent broadcastIntent = new Intent();
	            broadcastIntent.setAction("PETICION_USER");
	            broadcastIntent.putExtra("CADENA",cadena);
	            getBaseContext().sendBroadcast(broadcastIntent);
        	}
			
			if (tipo.equals("petic_foto")) {
				// Downloads an image from the server's img/ folder and scales it to 280 pixels
				// high before broadcasting it.
				Bitmap im1=DownloadImage(URLSERVER+"img/"+intent.getStringExtra("archivo"));
				// resize returns null when the download failed, since calling getWidth on a null
				// bitmap throws inside its try block.
				Bitmap mibm=resize(im1);
				Intent broadcastIntent = new Intent();
	            broadcastIntent.setAction("PETICION_FOTO");
	            // Unlike the question branch, "mibm" here carries a Bitmap parcelled into the
	            // intent, not a resource id.
	            broadcastIntent.putExtra("mibm",mibm);
	            // The descriptive extras are forwarded from the request unchanged, so the receiver
	            // gets the image and its data in one broadcast.
	            broadcastIntent.putExtra("ciudad",intent.getStringExtra("ciudad"));
	            broadcastIntent.putExtra("pais",intent.getStringExtra("pais"));
	            broadcastIntent.putExtra("total",intent.getStringExtra("total"));
	            broadcastIntent.putExtra("aciertos",intent.getStringExtra("aciertos"));
	            broadcastIntent.putExtra("votos",intent.getStringExtra("votos"));
	            getBaseContext().sendBroadcast(broadcastIntent);
			}
        }
	}
	
	/**
	 * Sends a file as a multipart/form-data POST to uploader.php together with the city, the
	 * device language and the user id as form fields. The body is written by hand: each part opens
	 * with "--" plus the boundary, has its headers, a blank line, then its content. Any exception
	 * is printed and the method returns with nothing reported to the caller.
	 */
	private void doFileUpload(String nombre,String ciudad,String urlServer,String iduser){
	    
	    String pathToOurFile = nombre;
	    String urlServer1=urlServer+"uploader.php";
	    String lineEnd = "\r\n";
	    String twoHyphens = "--";
	    String boundary =  "*****";
	    int bytesRead, bytesAvailable, bufferSize;
	    byte[] buffer;
	    // Upper bound for one read chunk, 1 MiB, so a large file is not loaded into one buffer.
	    int maxBufferSize = 1*1024*1024;
	    try
	         {
	         FileInputStream fileInputStream = new FileInputStream(new File(pathToOurFile) );
	         URL url = new URL(urlServer1);
	         HttpURLConnection conn = (HttpURLConnection) url.openConnection();

	         conn.setDoInput(true);
	         conn.setDoOutput(true);
	         conn.setUseCaches(false);

	         conn.setRequestMethod("POST");
	         conn.setRequestProperty("Connection", "Keep-Alive");

	         // The boundary declared here must match the one written between parts below, or the
	         // server cannot split the body.
	         conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

	         DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream() );
	         outputStream.writeBytes(twoHyphens + boundary + lineEnd);

	         
	         // A text part: header, an empty line, the value, then a line end before the next
	         // boundary.
	         outputStream.writeBytes("Content-Disposition: form-data; name=\"ciudad\"" + lineEnd + lineEnd + ciudad + lineEnd);
	         
	         outputStream.writeBytes(twoHyphens + boundary + lineEnd);
	         // The language is taken from the device default locale, e.g. "es" or "en", not from
	         // the request.
	         outputStream.writeBytes("Content-Disposition: form-data; name=\"idioma\"" + lineEnd + lineEnd + Locale.getDefault().getLanguage() + lineEnd);
	         outputStream.writeBytes(twoHyphens + boundary + lineEnd);
	         outputStream.writeBytes("Content-Disposition: form-data; name=\"iduser\"" + lineEnd + lineEnd + iduser + lineEnd);
	         
	         outputStream.writeBytes(twoHyphens + boundary + lineEnd);
	         
	         // The file part carries the full local path as its filename.
	         outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + pathToOurFile + "\"" + lineEnd);
	         outputStream.writeBytes(lineEnd);
	         // Chunk size follows available() capped at maxBufferSize; the loop stops when a read
	         // returns 0 or -1.
	         bytesAvailable = fileInputStream.available();
	         bufferSize = Math.min(bytesAvailable, maxBufferSize);
	         buffer = new byte[bufferSize];

	         bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	         while (bytesRead > 0)
	              {
	              outputStream.write(buffer, 0, bufferSize);
	              bytesAvailable = fileInputStream.available();
	              bufferSize = Math.min(bytesAvailable, maxBufferSize);
	              bytesRead = fileInputStream.read(buffer, 0, bufferSize);
	              }
	         outputStream.writeBytes(lineEnd);
	         // The closing boundary carries "--" on both sides, which marks the end of the
	         // multipart body.
	         outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

	         // Asking for the response code sends the request and waits for the reply; the values
	         // read are not used.
	         conn.getResponseCode();
	         conn.getResponseMessage();

	         fileInputStream.close();
	         outputStream.flush();
	         outputStream.close();
	         } catch (Exception ex){
		     ex.printStackTrace();
		     } 
	}
	
	/**
	 * Scales a bitmap to 280 pixels high while keeping its aspect ratio; any exception, such as a
	 * null input or a zero height, yields null.
	 */
	public Bitmap resize(Bitmap bm) {
	    Bitmap newbm=null;
	    try {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    // Integer arithmetic gives the new width. Example: 640x480 becomes 640*280/480 = 373 wide,
	    // so the x and y scales are 373/640 and 280/480, both about 0.583.
	    int newWidth=width*280/height;
	    int newHeight=280;
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;

	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);

	    // Passing true asks for filtering while scaling, for smoother output than nearest-pixel
	    // sampling.
	    newbm = Bitmap.createBitmap(bm, 0, 0, width, height,matrix, true);
	    } catch (Exception e) {

	    }
	    return newbm;
	       
	  }
		
	/**
	 * Scales a photo to a height given in density-independent units while keeping its aspect
	 * ratio. Example: newHeight 100 on a density 2.0 screen gives h = 200, and a 300x150 photo
	 * becomes 400 wide.
	 */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

        final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

        int h= (int) (newHeight*densityMultiplier);
        // The double in the divisor keeps the ratio exact before truncation to int.
        int w= (int) (h * photo.getWidth()/((double) photo.getHeight()));

        photo=Bitmap.createScaledBitmap(photo, w, h, true);

        return photo;
    }
	
	/**
	 * Fetches a URL with GET and returns the whole body as a string, or "" when the connection
	 * fails, the status is not 200, or reading fails.
	 */
	private String DownloadText(String URL)
    {
        int BUFFER_SIZE=2000;
        InputStream in = null;
        try {
            in = OpenHttpConnection(URL);
        } catch (IOException e1) {
            e1.printStackTrace();
            // A connection error, rethrown by OpenHttpConnection as IOException, becomes an empty
            // result here, so callers never see the exception.
            return "";
        }
        String str = "";
        // OpenHttpConnection returns null for any non-200 status, and that case also ends as "".
        if (in == null)
            return str;

        InputStreamReader isr = null;
        isr = new InputStreamReader(in);

        int charRead;
        char[] inputBuffer = new char[BUFFER_SIZE];
        try {
            // Reads up to 2000 chars per pass and appends them; the loop stops when read returns
            // -1 at end of stream.
            while ((charRead = isr.read(inputBuffer))>0)
            {
                String readString =
                    String.copyValueOf(inputBuffer, 0, charRead);
                str += readString;
                inputBuffer = new char[BUFFER_SIZE];
            }
            in.close();
        } catch (IOException e) {
            // A read failure shows a long toast with the exception message and discards any text
            // read so far.
            Toast.makeText(this, e.getLocalizedMessage(),
            Toast.LENGTH_LONG).show();
            e.printStackTrace();
            str = "";
        }
        return str;
    }
	
	/**
	 * Opens a GET connection and returns its input stream only for HTTP 200, else null; any
	 * failure while connecting is rethrown as IOException("Error connecting").
	 */
	private InputStream OpenHttpConnection(String urlString)
    throws IOException
    {
        InputStream in = null;
        int response = -1;
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        // A URL with a non-HTTP scheme produces a different connection type and is rejected before
        // connecting.
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");
        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            // Redirects are followed automatically, so a 3xx reply ends here as the target's
            // status instead of as a null stream.
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            // Only status 200 returns a stream; other 2xx codes also return null.
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            throw new IOException("Error connecting");
        }
        return in;
    }
	
	/**
	 * Downloads a URL with Apache HttpClient and decodes the body as a bitmap; network errors are
	 * printed and give null, as does a body that BitmapFactory cannot decode.
	 */
	private Bitmap DownloadImage(String URL)
    {
        Bitmap bm = null;
        HttpGet httpRequest = new HttpGet(URL);
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse response = httpclient.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // Wrapping in BufferedHttpEntity reads the whole body into memory before decoding.
            BufferedHttpEntity bufHttpEntity=new BufferedHttpEntity(entity);
            InputStream instream = bufHttpEntity.getContent();

            bm = BitmapFactory.decodeStream(instream);

        } catch (ClientProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return bm;
    }
	
	
	
	/**
	 * Both depura overloads have empty bodies, so the calls throughout onHandleIntent produce no
	 * output.
	 */
	public void depura(String que,String que2) {
	}
	
	public void depura(String que) {
	}
	
	/**
	 * Returns the MD5 of the trimmed input with a fixed suffix appended, as 32 lowercase hex
	 * digits. The "sumacreditos" branch sends this as "h" next to the value it covers.
	 */
	public String calculaMd5(String cadena) {
    	// Trimming means "755" and " 755 " give the same hash.
    	String txt=cadena.trim();
    	String miMd5;
    	final String MD5 = "MD5";
        // The suffix must match whatever the server appends when it checks the value.
        String plaintext = txt+"SALT_PLACEHOLDER";
        MessageDigest m = null;
		try {
			m = MessageDigest.getInstance(MD5);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        m.reset();
        // getBytes uses the platform default charset; for the digit strings sent here that gives
        // the same bytes in any common charset.
        m.update(plaintext.getBytes());
        byte[] digest = m.digest();
        // Signum 1 makes the digest a positive number, so toString(16) never has a minus sign.
        BigInteger bigInt = new BigInteger(1,digest);
        String hashtext = bigInt.toString(16);
        // BigInteger drops leading zeros, so a digest starting with byte 0x0a would print as 31
        // digits; padding restores the full 32.
        while(hashtext.length() < 32 ){
          hashtext = "0"+hashtext;
        }
    	miMd5=hashtext;
    	return miMd5;
    }
	
	/**
	 * Returns false when the system reports no active network; otherwise returns whether a fixed
	 * host answers within 500 ms, with any lookup or I/O error giving false.
	 */
	public boolean isOnline() {
		
	    ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo i = conMgr.getActiveNetworkInfo();
	    if (i == null)
	      return false;
	    if (!i.isConnected()) {
	    }
	    if (!i.isAvailable()) {
	    }
	    
	    // comprobar que tiene conexión a internet
	    boolean vdev=false;
    	try {
			// The call blocks this worker thread for up to 500 ms; that is acceptable here because
			// onHandleIntent runs off the main thread.
			vdev=InetAddress.getByName("www.reachcheck.example").isReachable(500);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return vdev;
	  }
	
}
