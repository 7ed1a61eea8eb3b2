/*
 * Runs one monitoring pass over every stored server in the background. It reads each server's
 * connection string from the encrypted database, schedules the next run through
 * BootCompletat.SetAlarm, then starts one IntentServeiConnexio per server with that server's split
 * lines as the "Resultats" extra. It stops itself once every request has been started.
 */
package com.briberia.servermonitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ServeiConnexio extends Service
{
	private ArrayList<String> params_conn = new ArrayList<String>();
	private String[] conn_params = null;
	private ServidorsSQL servidorsSQL = null;
	private Funcions funcions = new Funcions();
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startid)
	{
		// The SQLCipher libraries must be loaded before servidorsSQL opens the database.
		SQLiteDatabase.loadLibs(this);
		
		Log.d("SERVEI - He entrat a onStart", "onStart");
		servidorsSQL = new ServidorsSQL(this, ServidorsSQL.DATABASE_NAME, null, 23);
		
		Log.d("Carrego info de tots els servidors", "Carrego dades");
		funcions.llegeix(params_conn,servidorsSQL, ServidorsSQL.clau);

		Log.d("Executo alarma", "ServeiConnexio");
		BootCompletat.SetAlarm(this);
		
		// Each server gets its own start request; this service does not wait for them, and
		// stopSelf ends only this service while they are handled separately.
		for(int m=0; m<params_conn.size(); m++)
		{
			//Separem paràmetres i els carreguem als arrays
			//La posició 0 es el codi
			conn_params = params_conn.get(m).split("\n");
			
			Intent i = new Intent();
			
			i.putExtra("Resultats", conn_params);
			i.setClass(ServeiConnexio.this, IntentServeiConnexio.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.d("Crido activity IntentServeiConnexio: "+Integer.toString(m), "IntentServeiConnexio");
			startService(i);
			Log.d("Finalitzo activity IntentServeiConnexio: ", Integer.toString(m));
		}
		stopSelf();
	  
	}
	
	@Override
	public void onDestroy()
	{	
		super.onDestroy();
	}
}
