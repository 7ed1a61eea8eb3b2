/*
 * Shows the app's settings as a list with five rows: clear the known hosts file, clear stored
 * monitoring data, a blank spacer, set the update frequency in minutes, and start the
 * ServeiConnexio service. A tap on a row opens a confirmation dialog through MostraDialeg, tagged
 * with a type string, and the dialog's accept button picks its action from that tag. The frequency
 * is kept as a single row in the opcions table, written by FreqAct and read back by MostraOpcions
 * to build the row's label. The database helper, the Funcions instance and the key file are shared
 * by all of these paths.
 */
package com.briberia.servermonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Settings extends MainActivity
{
	// Fitxer de les claus RSA, a l'emmagatzematge privat de l'aplicació (es fixa a onCreate)
	File file;
	/**
	 * Database helper opened at schema version 23. The list builder and every dialog action use
	 * it, each passing ServidorsSQL.clau with its query.
	 */
	ServidorsSQL servidorsSQL = new ServidorsSQL(this, ServidorsSQL.DATABASE_NAME, null, 23);
	Funcions funcions = new Funcions();
	String settings_esborra_title = "";
	String settings_esborra_content_known = "";
	String settings_esborra_content_dades = "";
	String inicia_servei = "";
	String freq_act_title = "";
	String freq_act_content = "";
	
	String esborra_known_sett = "";
	String esborra_data_sett = "";
	String actual_sett = "";
	String inicia_sett = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("Entro a Settings","Entro");
		super.onCreate(savedInstanceState);
		// Built here rather than in the field initializer because getFilesDir needs the activity's
		// context, which is attached before onCreate runs.
		file = new File(getFilesDir(), "known_hosts");
		setContentView(R.layout.settings_general);
		final ListView l = (ListView)findViewById(R.id.listViewSettings);
		Log.d("He definit el layout","Definit");

		// These locals hide the same-named fields and are final so the anonymous click listener
		// below can capture them.
		final String settings_esborra_title = getResources().getString(R.string.settings_esborra_title);
		final String settings_esborra_content_known = getResources().getString(R.string.settings_esborra_content_known);
		final String settings_esborra_content_dades = getResources().getString(R.string.settings_esborra_content_dades);
		final String inicia_servei = getResources().getString(R.string.inicia_servei);
		final String freq_act_title = getResources().getString(R.string.freq_act_title);
		final String freq_act_content = getResources().getString(R.string.freq_act_content);
		final String settings_log_title = getResources().getString(R.string.settings_log_title);
		final String settings_log_content = getResources().getString(R.string.settings_log_content);

		MostraOpcions(l,this);
		TextView cabecera = (TextView)findViewById(R.id.textView1);
		cabecera.setText("Opcions");
		l.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
        	@Override	                            
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        	{
        		// Each position matches an index of the values array in MostraOpcions: 0 known
        		// hosts, 1 monitoring data, 2 the blank spacer, 3 frequency, 4 start service.
        		if(position == 0)
        		{	
        			MostraDialeg(settings_esborra_title,settings_esborra_content_known,"KnownHosts");
        		}
        		else if(position == 1)
        		{
        			MostraDialeg(settings_esborra_title,settings_esborra_content_dades,"Monitoratge");
        		}
        		else if(position == 3)
        		{
        			Log.d("Seleccionat Freqüència d'actualització","Defineix");
        			// The dialog does not block, so the list rebuild below runs before the user
        			// answers. FreqAct rebuilds the list again after it saves a value.
        			MostraDialeg(freq_act_title,freq_act_content,"Act");
        			MostraOpcions(l,Settings.this);
        			l.invalidate();
        			l.requestLayout();
        		}
        		else if(position == 4)
        		{
        			Toast.makeText(getApplicationContext(), inicia_servei, Toast.LENGTH_SHORT).show();
        			// This row runs its action straight away, with no dialog: a toast, then the
        			// service start.
        			startService(new Intent(Settings.this, ServeiConnexio.class));        			
        		}
        		else if(position == 6)
        		{
        			MostraDialeg(settings_log_title,settings_log_content,"Log");
        		}
        	}
		});
		
		
	}
	
	public void MostraDialeg(String title, String message, String tipus)
	{
		MostraDialegIntern(title, message, tipus);
	}
	
	/**
	 * Only the "Act" tag adds the numeric field. On accept, "Act" saves the frequency,
	 * "KnownHosts" deletes the key file and "Monitoratge" clears the stored data. Any other tag,
	 * such as "Log", shows only the message, and accept does nothing.
	 */
	private void MostraDialegIntern(String title, String message, final String tipus)
	{
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        final EditText input = new EditText(this); 
        // The field accepts a sign and a decimal point, so entries like "-5" or "2.5" can be
        // typed. FreqAct then sends them to its invalid-number dialog.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if(tipus == "Act")
        {
            alertDialog.setView(input);        	        	
          	
        }
        alertDialog.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int which)
        			{
                        if(tipus == "Act")
                        {
                  	   		FreqAct(input,Settings.this);  	
                        }
                        else if(tipus == "KnownHosts")
                        {
                        	Funcions.EsborraFitxer(file);
                        	Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();                        	
                        }
                        else if(tipus == "Monitoratge")
                        {
                        	// Passing no filters with the "elimina" operation has consultes build
                        	// the deletion statements.
                        	String[] filters = null;
                        	funcions.executaSQL(servidorsSQL,funcions.consultes(filters, "elimina", ""),ServidorsSQL.clau);
                        	Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show(); 
                        	              	
                        }					
        			}
        		});
        // on cancel button click 
        alertDialog.setNegativeButton(getResources().getString(R.string.cancell), new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int which) 
        			{
        				dialog.cancel();
        			}
        		});
        // Showing Alert Message
        alertDialog.show(); 				
	}
	
	public void MostraOpcions(ListView l, Settings settings)
	{
		// Reads the stored frequency from opcions so it can be shown in the label of row 3.
		String act = Funcions.llegeixActualitzacio(servidorsSQL, "SELECT actualitzacio FROM opcions;",ServidorsSQL.clau);
		Log.d(freq_act_content+": ",act);
		
		l.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
		registerForContextMenu(l);

		// The order must stay in step with the click handler's positions. If act is "60", row 3
		// reads the title, a line break, then "(<current label>: 60 mins.)".
		String[] values = {
							settings.getResources().getString(R.string.esborra_known_sett),
							settings.getResources().getString(R.string.esborra_data_sett),
							"",
							settings.getResources().getString(R.string.freq_act_title)+"\n("+
							settings.getResources().getString(R.string.actual_sett)+": "+act+" mins.)",
							settings.getResources().getString(R.string.inicia_sett)
						};
		
		
		// simple_list_item_1 shows each string in its text1 view, one per row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				values);
		 
		// We need to set the adapter to our menu list
		l.setAdapter(adapter);
	}
	
	/**
	 * Checks the typed value. Empty text shows a prompt, and text that is not an integer becomes
	 * 0. Only values from 1 to 999 are saved. For example, "15" shows a warning but is still
	 * saved, while "2.5" and "1000" get the invalid-number dialog.
	 */
	public void FreqAct(EditText input, Settings settings)
	{
		if(input.getText().toString().isEmpty())
		{
			funcions.MostraDialeg(settings.getResources().getString(R.string.diag_escriu_sett), 
								  settings.getResources().getString(R.string.diag_escriu_sett_content), this);
		}
		else
		{
			int xifra;
			try
			{
				xifra = Integer.valueOf(input.getText().toString());
			}
			catch (NumberFormatException e)
			{
				// Non-integer input is treated as an invalid number
				xifra = 0;
			}
			if (xifra >= 1 && xifra <= 999)
			{
				// This warning does not stop the save: the code goes on to store the value below
				// 30.
				if (xifra < 30)
				{
					funcions.MostraDialeg(settings.getResources().getString(R.string.diag_menor_sett), 
										  settings.getResources().getString(R.string.diag_menor_sett_content), this);
				}
				// The same list is run twice, first holding only the DELETE, then holding the
				// DELETE and the INSERT, so opcions ends with one row containing xifra.
				ArrayList<String> arr = new ArrayList<String>();
				
				arr.add("DELETE FROM opcions");
				Log.d("Executo: ", arr.get(0));
				funcions.executaSQL(servidorsSQL, arr, ServidorsSQL.clau);			

				arr.add("INSERT INTO opcions VALUES(" + Integer.toString(xifra) + ");");
				Log.d("Executo: ", arr.get(1));
				funcions.executaSQL(servidorsSQL, arr, ServidorsSQL.clau);
				Toast.makeText(getApplicationContext(), settings.getResources().getString(R.string.preferencies), Toast.LENGTH_SHORT).show();

				// Once the new value is stored, ServeiConnexio is started and the list is rebuilt
				// so row 3 shows the saved frequency.
				startService(new Intent(this, ServeiConnexio.class));
				ListView l = (ListView)findViewById(R.id.listViewSettings);
				MostraOpcions(l,this);
			}
			else
			{
				funcions.MostraDialeg(settings.getResources().getString(R.string.diag_xifrainv_sett), 
									  settings.getResources().getString(R.string.diag_xifrainv_sett_content), this);				
			}
		}
	}	
	
}
