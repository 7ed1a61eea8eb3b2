/*
 * Lists the stored servers from the encrypted database and sends the user from them to the
 * connect, edit, settings and add screens. funcions.llegeix fills params_conn and params_info, one
 * newline-joined string per row, together with the list view; onCreate and onResume both call it.
 * A tap or long-press splits the chosen row into conn_params (and info_params and codi), and
 * connecta, modifica and elimina read those fields, so the context menu must be built for a row
 * before its actions run. Deleting removes the servidores row by code and reloads the list.
 */
package com.briberia.servermonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MainActivity extends Activity
{
	/**
	 * Opened in onCreate after the SQLCipher libraries are loaded; every read and delete here
	 * passes ServidorsSQL.clau as the key.
	 */
	private ServidorsSQL servidorsSQL;
	private ListView llistat;
	/**
	 * Lines of the last chosen row's connection string, set by a tap or a long-press and passed on
	 * as the "Resultats" extra.
	 */
	private String[] conn_params = null;
	private String[] info_params = null;
	private String codi = "";
	/**
	 * List positions index these directly, so both must stay in the list's row order.
	 */
	private ArrayList<String> params_info = new ArrayList<String>();
	private ArrayList<String> params_conn = new ArrayList<String>();
	AdView adView = null;
	Funcions funcions = new Funcions();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// SQLCipher's native libraries must be loaded before any database is opened through
		// servidorsSQL.
		SQLiteDatabase.loadLibs(this);
		// Version 23 must match the other helpers; any other number makes ServidorsSQL drop every
		// table.
		servidorsSQL = new ServidorsSQL(MainActivity.this, ServidorsSQL.DATABASE_NAME, null, 23);
		
		//Suport AdMob
		adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		ChangeLog cl = new ChangeLog(this);
        if (cl.firstRun())
            cl.getLogDialog().show();
		
		//Boto +
		final Button btnAfegServ = (Button) findViewById(R.id.btnAfegServ);
		
		//Boto settings
		final Button btnSettings = (Button) findViewById(R.id.btnSettings);

		//Mostra formulari de nous servidors
		btnAfegServ.setOnClickListener(new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent i = new Intent();

				i.setClass(MainActivity.this, FrmParametres.class);
				startActivity(i);
			}
			
		});
		
	
		//Mostra configuració
		btnSettings.setOnClickListener(new Button.OnClickListener()
		{

			public void onClick(View v)
			{
				Intent i = new Intent();

				i.setClass(MainActivity.this, Settings.class);
				startActivity(i);
			}
			
		});
		
		llistat = (ListView)findViewById(R.id.listView1);
		llistat.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		registerForContextMenu(llistat);
		
		// onResume calls this again, so on a fresh start the list is loaded twice.
		funcions.llegeix(params_info, params_conn,llistat,servidorsSQL,this,ServidorsSQL.clau);
		
		//Clic al nom del servidor per connectar
		llistat.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
				String cap=params_conn.get(position);
				
				//Separem paràmetres i els carreguem als arrays
				//La posició 0 es el codi
				conn_params = cap.split("\n");
				
				connecta();
				
			}
			
		});
		
	}
	
	@Override
	protected void onPause()
	{
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloading here makes servers added or edited in FrmParametres appear when this activity
		// returns to the front.
		funcions.llegeix(params_info, params_conn,llistat,servidorsSQL,this,ServidorsSQL.clau);
		adView.resume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retorn = true;
		switch (item.getItemId())
		{
		
		//Quan es cliqui ABOUT, missatge informatiu
		case R.id.settings_about:
			String title = getString(R.string.settings_about_title);
			funcions.obreDialeg(title, R.layout.settings_about, this);
			break;
		default:
			retorn = super.onOptionsItemSelected(item);
		}

		return retorn;
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	if (v.getId() == R.id.listView1)
    	{
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

            String cap=params_conn.get(info.position);
            String params=params_info.get(info.position);

            //Separem paràmetres i els carreguem als arrays
            //La posició 0 es el codi
            conn_params = cap.split("\n");
            info_params = params.split("\n");
            // Kept in a field because modifica and elimina run later, from onContextItemSelected.
            codi = conn_params[0];
            String nom = info_params[1];
            // Keeps the text after the first colon, e.g. "Name:web1" gives "web1"; with no colon
            // indexOf returns -1, so the whole line is kept.
            nom = nom.substring(nom.indexOf(":")+1,nom.length());
            
            menu.setHeaderTitle("Mostra"+nom);
            // Items are added with a title only, so onContextItemSelected tells them apart by
            // title.
            menu.add(getString(R.string.main_mostra));
            menu.add(getString(R.string.main_modifica));
            menu.add(getString(R.string.main_elimina));
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // An unmatched title returns false so the event goes on to other handlers.
        if (getString(R.string.main_mostra).equals(item.getTitle()))
        	connecta();
        else if (getString(R.string.main_modifica).equals(item.getTitle()))
        	modifica(item.getItemId());
        else if (getString(R.string.main_elimina).equals(item.getTitle()))
        	elimina(item.getItemId());
        else
            return false;
        
        return true;
    }
	
	public void connecta()
	{
		Intent i = new Intent();
		
		i.putExtra("Resultats", conn_params);
		i.setClass(MainActivity.this, ConnectaSSH_pre.class);
		Log.d("Crido activity", "ConnectaSSH_pre");
		startActivity(i);	
	}
	
    public void elimina(int id)
    {
        Log.d("L'identificador és: ", codi);
        
    	// Nothing is deleted here; only the positive button calls eliminaReg, with codi from the
    	// last long-press.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.diag_elimina_title));
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
    	builder.setMessage(getString(R.string.diag_elimina_content)).setNegativeButton("Cancel·la", dialogClickListener)
    	    .setPositiveButton("Accepta", dialogClickListener).show();
    }
    
    DialogInterface.OnClickListener dialogClickListener= new DialogInterface.OnClickListener()
    {

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
		    switch (which)
		    {
		    case DialogInterface.BUTTON_POSITIVE:
		        //Yes button clicked
		    	eliminaReg(codi);
		    	Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
		        break;

		    case DialogInterface.BUTTON_NEGATIVE:
		        //No button clicked
		        break;
		    }
		}		
    };	
    
	public void modifica(int id)
	{	
		Log.i("Executo modifica", "Executo modifica");
        Intent i1 = new Intent();
        
        // The code and connection lines go to FrmParametres, the form the + button opens without
        // them.
        i1.putExtra("cod",codi);
        i1.putExtra("Resultats", conn_params);
        i1.setClass(MainActivity.this, FrmParametres.class);
        Log.d("Crido activity", "FrmParametres");
        startActivity(i1);
	}
	
	public void eliminaReg(String codi)
	{
		SQLiteDatabase db = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);
		if (db != null)
		{
			Log.d("Esborro registre", "Esborro"+codi);
			// The code is bound as an argument, not joined into the SQL; with foreign keys on, the
			// cascade also removes the server's dades_monitor and serveis rows.
			db.execSQL("delete from servidores where codigo=?;", new Object[]{codi});
			// Reloading keeps the list and both parameter lists in step after the row is gone.
			funcions.llegeix(params_info, params_conn,llistat,servidorsSQL,this,ServidorsSQL.clau);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
}
