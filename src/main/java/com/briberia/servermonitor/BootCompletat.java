package com.briberia.servermonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class BootCompletat extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Si es tracta d'un broadcast en arrancar el dispositiu, inicia el servei
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.d("BOOT COMPLETAT!! Inicio el servei", "Iniciat");
			Intent intServeiConnexio = new Intent(context, ServeiConnexio.class);
			context.startService(intServeiConnexio);
		// Si és un intent proporcionat per l'alarma, inicia el servei
		}else{
			if(intent.getAction() != null && intent.getAction().equals("com.example.primerprograma.ALARMA_DISPARADA")){
				Log.d("ALARMA!! Inicio el servei", "Iniciat");
				Intent intServeiConnexio = new Intent(context, ServeiConnexio.class);
				context.startService(intServeiConnexio);
			}
		}
	}
	// Programa una alarma que dispara el servei de connexió
	public static void SetAlarm(Context context) {
		ServidorsSQL servidorsSQL = new ServidorsSQL(context, ServidorsSQL.DATABASE_NAME, null, 23);
		// llegeix la freqüència de l'actualització
		String act = Funcions.llegeixActualitzacio(servidorsSQL,"SELECT actualitzacio FROM opcions;", ServidorsSQL.clau);
		Log.d("Freqüència actualització: ", act);
		try {
			int timedec = Integer.valueOf(act) * 60;
			Calendar cal = Calendar.getInstance();
			// afegeix el número de segons pel qual ha estat configurada la freqüència
			cal.add(Calendar.SECOND, timedec);
			// prepara un intent per a ser disparat pel servei
			Intent intent = new Intent(context, ServeiConnexio.class);
			intent.setAction("com.example.primerprograma.ALARMA_DISPARADA");
			PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
			// programa l'alarma
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// alarma amb repetició inexacta a partir de l'hora calculada, cada freqüència configurada
			alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), timedec * 1000L, pintent);
		} catch (Exception e) {
		// si hi ha qualsevol error, se'n serveix de debug stack
			e.printStackTrace();
		}
	}

	

}
