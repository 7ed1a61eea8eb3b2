package com.briberia.servermonitor;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import net.sqlcipher.database.SQLiteDatabase;

public class Items extends MainActivity
{
   	
	private ListView llistat;
	private ArrayList<String> entries = new ArrayList<String>();
	private String codi_serv = "";
	private Funcions funcions = new Funcions();
	
	final SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();
	ServidorsSQL servidorsSQL = new ServidorsSQL(Items.this, ServidorsSQL.DATABASE_NAME, null, 23);
	ArrayList<String> items = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Log.d("Classe items", "");
		Intent i = getIntent();
		String[] results = i.getStringArrayExtra("Results");
		codi_serv = i.getStringExtra("Codi");
		Log.d("Serveis del servidor"+codi_serv, "");
		
		// results[0] is a header line. If it names services, this shows a checkable list of
		// services stored per server; otherwise it shows the remaining lines read-only. results
		// must be non-null with at least one element.
		if (results[0].contains("Servei"))
		{
			setContentView(R.layout.items_serveis);
			
			TextView t = (TextView)findViewById(R.id.textViewItems);
			t.setText(getResources().getString(R.string.serveis));
			
			// The list holds one "name <active|inactive>" entry for each service in the fixed
			// list, sorted.
			entries = comprovaServeis(results, entries, this);
			
			// Carreguem la llista sense duplicats
			HashSet<String> hs = new LinkedHashSet<String>();
			// comprovaServeis can add the same "name active" entry once per matching output line,
			// so duplicates are removed here, keeping the sorted order.
			hs.addAll(entries);
			entries.clear();
			entries.addAll(hs);
			
			llistat = (ListView)findViewById(R.id.listView2);
			llistat.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
			registerForContextMenu(llistat);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice,android.R.id.text1,entries);
			llistat.setAdapter(adapter);
			
			// Comprovem registres
			ArrayList<String> serv = funcions.llegeixSQL(servidorsSQL,"SELECT nom_servei FROM serveis WHERE codigo_servidor="+DatabaseUtils.sqlEscapeString(codi_serv)+";");
			
	        //Busquem items de la llista
	        for(int m=0;m<llistat.getCount();m++)
	        {
	        	// An entry starts checked when its text contains any nom_servei stored for this
	        	// server.
	        	String entrada = llistat.getItemAtPosition(m).toString();
	      	
		    	//Busquem resultats a buscar
		        for(String nom : serv)
		        {
		        	if(entrada.contains(nom))
		        		llistat.setItemChecked(m, true);
		        }
	        }
	        
			llistat.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
				{
					String s =  llistat.getItemAtPosition(position).toString();
					
					//Si esta marcat, escrivim a la BBDD
					if (llistat.isItemChecked(position)==true)
					{
						// Only this insert is run: an earlier one would bring back a service
						// unchecked since. The (codigo_servidor, nom_servei) primary key with
						// INSERT OR REPLACE makes checking it again only rewrite the same row.
						items.clear();
						items.add("INSERT OR REPLACE INTO serveis values("+ DatabaseUtils.sqlEscapeString(codi_serv)+","+DatabaseUtils.sqlEscapeString(s)+");");
						funcions.executaSQL(servidorsSQL, items, ServidorsSQL.clau);
						
						llistat.setItemChecked(position, true);
					}
					//Si no esta marcat, esborrem el registre
					else
					{
						// The text must contain "=" at index 1 or later, or substring throws. The
						// pattern is the text before "=" minus one character. For example, "cron =
						// x" gives '%cron%', so any stored name containing it for this server is
						// deleted.
						eliminaReg("DELETE FROM serveis WHERE nom_servei LIKE "+DatabaseUtils.sqlEscapeString("%"+s.substring(0, s.indexOf("=")-1)+"%")+" AND codigo_servidor="+DatabaseUtils.sqlEscapeString(codi_serv)+";");
						llistat.setItemChecked(position, false);
					}
				}
			});
		}
		else
		{
			setContentView(R.layout.items);

			TextView t = (TextView)findViewById(R.id.textViewItemsNormal);
			OmpleTitol(t, results[0]);
			
			entries = ompleDades(results, entries);
				
			llistat = (ListView)findViewById(R.id.listView2);
			llistat.setChoiceMode(ListView.CHOICE_MODE_NONE);
			
			registerForContextMenu(llistat);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.listviewpers, android.R.id.text1, entries);
			llistat.setAdapter(adapter);
		}
	}
	
	public void OmpleTitol(TextView t, String r)
	{
		if (r.contains("Data i hora remots"))
			t.setText(R.string.conn_datahora);
		else if (r.contains("Nom del servidor"))
			t.setText(R.string.conn_nomservidor);
		else if (r.contains("Distribució de Linux"))
			t.setText(R.string.conn_distro);
		else if (r.contains("Kernel Linux"))
			t.setText(R.string.conn_kernel);
		else if (r.contains("Temperatura CPU"))
			t.setText(R.string.conn_tempcpu);
		else if (r.contains("Temperatura HDD"))
			t.setText(R.string.conn_temphdd);
		else if (r.contains("IP interna"))
			t.setText(R.string.conn_ip);
		else if (r.contains("Discs i capacitats"))
			t.setText(R.string.conn_hddcap);
		else if (r.contains("Sistema de fitxers i particions"))
			t.setText(R.string.conn_hddpart);
	}
	
	/**
	 * Appends every line of linies to entrades, then drops the first one (the header). An empty
	 * linies makes remove(0) throw. entrades is modified in place and returned.
	 */
	public ArrayList<String> ompleDades(String[] linies, ArrayList<String> entrades)
	{
		// Separem els registres i els carreguem a l'array
		for (String linia : linies)
			entrades.add(linia);
				
		entrades.remove(0);
		
		return entrades;
	}
	
	/**
	 * Here the argument is a complete SQL statement run as given, while the MainActivity version
	 * takes a server code.
	 */
	@Override
	public void eliminaReg(String s)
	{
		SQLiteDatabase db = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);
		if (db != null)
				db.execSQL(s);
	}	

	/**
	 * For each known service, the entry is marked active when any line of linies contains its name,
	 * or "httpd" for apache2. Otherwise it is marked inactive.
	 */
	public ArrayList<String> comprovaServeis(String[] linies, ArrayList<String> entrades, Activity activity)
	{
		ArrayList<String> arr = new ArrayList<String>();
		
		//Serveis a comprovar al servidor
		arr.add("mysql");
		arr.add("apache2");
		arr.add("cron");
		arr.add("rsync");
		arr.add("openvpn");
		arr.add("cups");
		arr.add("dhcpd");
		arr.add("heartbeat");
		arr.add("ipsec");
		arr.add("mdadm");
		arr.add("ntpd");
		arr.add("partmon");
		arr.add("smb");
		arr.add("squid");
		arr.add("syslog");
		arr.add("inetd");
		arr.add("smtp");

		boolean trobat= false;
		
		for (String servei : arr)
        {        	        	
        	//Busquem resultats a buscar
	        for(String linia : linies)
	        {
	        	//Si el servei APACHE2 no s'ha trobat amb aquest nom, mirem si es troba amb un altre
        		if(BuscaApache(entrades,servei,linia)==true && trobat==false)
        		{
        			trobat = true;
    				entrades.add(servei+" "+getResources().getString(R.string.active));
        		}
        		else if(linia.contains(servei) && entrades.contains(servei)==false)
        		{
        			trobat = true;
    				entrades.add(servei+" "+getResources().getString(R.string.active));
        		}
	        }
	        //Si el servei no es troba, l'afegim com a inactiu
	        if(trobat==false && servei.contains("Serveis")==false && entrades.contains(servei)==false)
    			entrades.add(servei+" "+getResources().getString(R.string.inactive));
	        else
	        	trobat=false;
        }
		
		// Sorts alphabetically, so "apache2 …" comes before "cron …".
		java.util.Collections.sort(entrades);
		
		return entrades;
	}
	
	public boolean BuscaApache(ArrayList<String> entrades, String servei, String linia)
	{
		// Lets a line mentioning httpd count as apache2.
		return ((servei=="apache2" && linia.contains("httpd") && entrades.contains(servei)==false));
	}
	
	
}
