/*
 * Runs one monitoring pass per intent on IntentService's worker thread. It takes a server's code,
 * user, host, password and port from the "Resultats" string-array extra, opens an SSH session with
 * JSch and runs the script from Funcions.Comanda. The reply, read by Funcions.Lector and split on
 * ';', is stored through consultes with "actualitza" and executaSQL only when all ten sections are
 * present. The running-services section then goes to comprovaServeis, and Notifica posts a system
 * notification for any registered service found missing.
 */
package com.briberia.servermonitor;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

public class IntentServeiConnexio extends IntentService  {
	
	private ServidorsSQL servidorsSQL = null;
	
	Funcions funcions = new Funcions();

	// Fitxer de les claus RSA, a l'emmagatzematge privat de l'aplicació (es fixa a onHandleIntent)
	File file;
    
	public IntentServeiConnexio() { super("IntentServeiConnexio"); }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A fresh database helper is created for each intent with version 23, and the host-key
		// file lives in the app's private files directory.
		servidorsSQL = new ServidorsSQL(this, ServidorsSQL.DATABASE_NAME, null, 23);
		file = new File(getFilesDir(), "known_hosts");

		  Log.d("IntentService disparat per l'alarma","IntentService");
		  
		  // The extra must hold at least five strings in this order: code, user, host, password,
		  // port. A non-numeric port throws NumberFormatException before any connection is tried.
		  String[] resultat_llistat = intent.getStringArrayExtra("Resultats");
		  
		  String codi_servidor, username, host, password;
		  
		  codi_servidor = resultat_llistat[0];
		  username = resultat_llistat[1];
		  host = resultat_llistat[2];
		  password = resultat_llistat[3];
		  int port = Integer.valueOf(resultat_llistat[4]);
		  
		  String resultat = ""; 

		  String comanda = funcions.Comanda("normal", "");
		  
		  JSch jsch;
		  
		  Log.d("IntentServeiConnexio","Creo l'objecte JSch - " + host);

		jsch = new JSch();

		Session session = null;

		try {
			Log.d("IntentServeiConnexio - Inicio connexió amb " + host ,"IntentServeiConnexio");

			session = jsch.getSession(username, host, port);
			
			session.setPassword(password);
			
			Properties config = new Properties();
			
			jsch.setKnownHosts(file.getAbsolutePath());
			
			// With "ask" and no UserInfo on the session, JSch refuses a host whose key is not
			// already in known_hosts and throws a JSchException. Compression offers zlib in both
			// directions, with none as the fallback, at level 9.
			config.put("StrictHostKeyChecking", "ask");
			config.put("compression.s2c", "zlib,none");
			config.put("compression.c2s", "zlib,none");
			config.put("compression_level", "9");
			
			session.setConfig(config);

			// The connect timeout is in milliseconds, here 30 seconds.
			session.connect(30000); // making a connection with timeout.

			ChannelExec channelExec = (ChannelExec) session.openChannel("exec");

			// The input stream is taken before the channel connects, so none of the command's
			// output is missed.
			InputStream in = channelExec.getInputStream();

			channelExec.setCommand(comanda);

			Log.d("IntentServeiConnexio - Obro la connexió","JSch");
			
			channelExec.connect();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			
			resultat = funcions.Lector(reader);

			Log.d("IntentServeiConnexio - Desconnecto la sessió","JSch - " + host);
			
			channelExec.disconnect();

			session.disconnect();
			
		} 
		
		catch (JSchException e) {
			// After any connection or read failure resultat stays empty, so the split below gives
			// a single piece and nothing is stored.
			Log.d("Detecto un error",e.toString());
			if (session != null) {session.disconnect();}
			e.printStackTrace();
		}
		
		catch (IOException e) {
			session.disconnect();
			e.printStackTrace();
		}
		
		Log.d("IntentServeiConnexio - Publico resultats","");
		
		String[] llistat = resultat.split(";");

		if (llistat.toString().contains("timeout")) {
			Log.d("ERROR DETECTAT: ",llistat.toString()); 
		}

		else if (llistat.toString().contains("Auth fail")) {
			Log.d("ERROR DETECTAT: ",llistat.toString()); 
		}

		else if (llistat.toString().contains("Unable to resolve host")) {
			Log.d("ERROR DETECTAT: ",llistat.toString()); 
		}
		else if (llistat.toString().contains("Connection refused")) {		
			Log.d("ERROR DETECTAT: ",llistat.toString()); 
		}

		else if (llistat.toString().contains("Connection timed out")) {		
			Log.d("ERROR DETECTAT: ",llistat.toString()); 
		}

		else if (llistat.toString().contains("SocketTimeoutException")) {		
			Log.d("ERROR DETECTAT: ",llistat.toString());
		}
		
		else if (llistat.toString().contains("JSchException")) {		
			Log.d("ERROR DETECTAT: ",llistat.toString());
		}

		// només una sortida amb totes les seccions (de l'1 al 10) s'emmagatzema i es comprova
		else if (llistat.length > 10) {
			
			// Overwrites this server's existing dades_monitor row with sections 1 to 10.
			funcions.executaSQL(servidorsSQL, funcions.consultes(llistat, "actualitza", codi_servidor), ServidorsSQL.clau);

			ArrayList<String> array_serveis = new ArrayList<String>();
			
		    
		    // Section 10 holds the ps process list, one name per line.
		    String[] serveis_llst = llistat[10].split("\n");
		    
		    ArrayList<String> serveis_fallats = funcions.comprovaServeis(servidorsSQL, serveis_llst, array_serveis, this, codi_servidor);
		    
		    String serveis = "";
		    
		    // Joins the names with ", " and no trailing separator; mysql and cron give "mysql,
		    // cron".
		    for (String servei : serveis_fallats) {
		    	if (servei == serveis_fallats.get(serveis_fallats.size()-1)) {serveis += servei;}
		    	else {serveis += servei + ", ";}
		    }
		    
			if (serveis_fallats.size()!=0) {Log.d("IntentServeiConnexio - Serveis aturats","Notificació"); 
			
			Notifica(host, codi_servidor, serveis);
			}

		}
		
	}
		
		public void Notifica(String host_servidor, String codi, String serveis) {
		  
		  // Tapping the notification opens MainActivity, and auto-cancel removes it once tapped.
		  NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		  
		  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		  
		  mBuilder.setSmallIcon(R.drawable.icon_monitoring);
		  mBuilder.setContentTitle(getResources().getString(R.string.serveis_aturats));
		  mBuilder.setContentText(host_servidor + "\n" + serveis);
		  mBuilder.setAutoCancel(true);
		  mBuilder.setSound(notification);
		  // The vibration pattern alternates waiting and vibrating, 500 ms each.
		  mBuilder.setVibrate(new long[]{500,500,500,500,500,500});

		  Intent resultIntent = new Intent(this, MainActivity.class);
		  
		  PendingIntent pintent = PendingIntent.getActivity(this, 0, resultIntent, 0);
		  
		  mBuilder.setContentIntent(pintent);
		  
		  NotificationManager mNotificationManager =
		      (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		  
		  try {
		  // The server code is the notification id, so a newer alert for the same server replaces
		  // the older one. A non-numeric code throws, the exception is swallowed, and no
		  // notification appears.
		  int mNotificationId = Integer.valueOf(codi);
		  mNotificationManager.notify(mNotificationId, mBuilder.build());
		  }
		  catch (Exception e) {}
		  
		  }

	}
