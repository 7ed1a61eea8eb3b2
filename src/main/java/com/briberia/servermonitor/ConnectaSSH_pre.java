package com.briberia.servermonitor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ConnectaSSH_pre extends MainActivity {
	
	ArrayList<String> llistat = new ArrayList<String>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Inicio activity", "ConnectaSSH_pre");
     // Obtenim les dades que ha guardat l'intent des de la classe de la que crida ConnectaSSH       
        String[] results = getIntent().getStringArrayExtra("Resultats");
        ServidorsSQL servidorsSQL = new ServidorsSQL(ConnectaSSH_pre.this, ServidorsSQL.DATABASE_NAME, null, 23);
        Comprova(servidorsSQL, results, ConnectaSSH_pre.this);
    	
    	
    }
    
    public void Comprova(ServidorsSQL servidorsSQL, final String[] results, final Activity activity){
    	Log.d("ConnectaSSH_pre - Entro a Comprova", "ConnectaSSH_pre");
    	int num_registres = 0;
        //Obrisc la base de dades d'on vaig a obtindre les dades
        SQLiteDatabase db = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);
        //Comprovo que s'ha obert la base de dades
        if(db!=null){
        	Log.d("ConnectaSSH_pre - Llegeixo registres", "Codi servidor: "+results[0]);
        	//Consult la base dades
        	Cursor cursor = db.rawQuery("select * from dades_monitor where codigo_servidor="+results[0]+";", null);
        	num_registres = cursor.getCount();
        	// Si hi ha registres en el cursor, omplo el llistat
        	if (num_registres != 0){
        		if(cursor.moveToFirst()){
        			Log.d("Omplo variables", "Omplo");
	        		do{
	        			//Omple llistats amb tots els valor remmagatzemats en el cursor
 	        		    llistat.add(cursor.getString(cursor.getColumnIndex("data_hora")));
	        			llistat.add(cursor.getString(cursor.getColumnIndex("data_nom")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("distro")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("kernel")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("data_temp_cpu")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("data_temp_hdd")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("data_ip")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("data_hdd_capac")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("data_hdd_fs")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("data_serveis")));
	        		    llistat.add(cursor.getString(cursor.getColumnIndex("updated")));
	        		}while(cursor.moveToNext());
        		}
	         }
        	cursor.close();
        	db.close();
        }
    	Log.d("ConnectaSSH_pre - Surto de llegir registres", "He finalitzat");
    	//Si hi ha dades les mostro per pantalla
    	if(num_registres>0){
    		Log.d("ConnectaSSH_pre - Defineixo layout","Definint");
    		activity.setContentView(R.layout.connecta_ssh_pre);
    	
    		final Button btnActualitza = (Button)activity.findViewById(R.id.btnActualitza);
    		int idString[] =  new int[11];
    		 idString[0] = R.id.textView2;idString[1] = R.id.textView3;idString[2] = R.id.textView4;idString[3] = R.id.textView5;
    		idString[4] = R.id.textView6;idString[5] = R.id.textView7;idString[6] = R.id.textView8;idString[7] = R.id.textView9;
    		idString[8] = R.id.textView10;idString[9] = R.id.textView11;idString[10] = R.id.textView20;
    		
    		Log.d("ConnectaSSH_pre - Entro al bucle","TextViews");
    		Log.d("ConnectaSSH_pre - Longitud array: ", Integer.toString(idString.length));
	    	//Poso el títol amb el host i la data d'actualització
	    	TextView t = (TextView) activity.findViewById(R.id.textView1);
	    	t.setText(results[2]);
	    	t.setText("HOST: "+t.getText()+"\n"+activity.getResources().getString(R.string.update)+": "+llistat.get(10));
	    	Log.d("ConnectaSSH_pre - Busco imatges", "");
	    	//Carregue las imágenes
	    	ImageView imageView = (ImageView) activity.findViewById(R.id.imageView1);
			imageView.setImageResource(R.drawable.ico_network_2);
			imageView.setImageResource(R.drawable.ico_disc_dur);
			imageView.setImageResource(R.drawable.ico_pie_chart);
			imageView.setImageResource(R.drawable.ico_computer);
			Log.d("ConnectaSSH_pre - He buscat imatges", "");
			
	        
	        	for(int i=0; i<idString.length;i++){
	        		Log.d("ConnectaSSH_pre - Començo a assignar text", "");
					TextView t2 = (TextView) activity.findViewById(idString[i]);
					String dada = llistat.get(i);
					if (i < 12){			
						//Rutines pel text de cada dada
		               if(i == 0){
		                   String[] data_convin = dada.split("\n");
		                   t2.setText(activity.getString(R.string.dat_data)+" - "+ data_convin[1]);
		               }else if ( i == 1){
		            	   String[] data_convin = dada.split("\n");
		                   t2.setText(activity.getString(R.string.dat_nom)+" - "+ data_convin[1]);
		               }else if(i == 2){
		                   String[] data_convin = dada.split("\n");
		                   t2.setText(activity.getString(R.string.dat_distro)+" - "+ data_convin[1]);
		               }else if(i == 3){
		            	   String[] data_convin = dada.split("\n");
		                   t2.setText(activity.getString(R.string.dat_kernel)+" - "+ data_convin[1]);
		               }else if(i == 4){
		                   t2.setText(activity.getString(R.string.dat_temp));
		               }else if(i == 5){
		                   // la posició 5 no canvia el text
		               }else if(i == 6){
		                   t2.setText(activity.getString(R.string.dat_net));
		               }else if(i == 7){
		                   //si data hdd capacitat
		                   t2.setText(activity.getString(R.string.dat_hdd));
		               }else if(i == 8){
		                   t2.setText(activity.getString(R.string.dat_part));
		               }else if(i == 9){
		                   t2.setText(activity.getString(R.string.dat_serv));
		               }else if(i == 10){
		                   t2.setText(activity.getString(R.string.dat_info));
		               }
			
					}
	        	}
	        	//Sector de com actuar de cara a tocar els linearlayout
	        	final int[] layouts = {R.id.LinearLayout06,R.id.LinearLayout07,R.id.LinearLayout08,R.id.LinearLayout09,R.id.LinearLayout10};
	        	//Utilite un bucle
	        	for (int i = 0; i < layouts.length; i++){
		        	Log.d("ConnectaSSH_pre - Entro al bucle de layouts tocables", "");
	        			//Busque el layout i l'assignc a la variable tmplayout
	        			LinearLayout tmplayout = (LinearLayout) activity.findViewById(layouts[i]);
	        			//Definisc una array que emmagatzemarà allò que escriga la base de dades
	 	            	final String[] s;
	 	            	
	 	            	// Per al primer layout concateno les dades 4 i 5 del llistat (temperatures)
	 	            	if(i == 0){
	 	            		Log.d("Han tocat layouts","Tocats");
	 	            		String c = llistat.get(i+4) + llistat.get(i+5);
	 		            	s = c.split("\n");
	 	            	// Per als altres layouts agafe la posició i+5 del llistat
	 	            	}else{
	 		            	s = llistat.get(i+5).split("\n");
	 	            	}
	 	            	Log.d("ConnectaSSH_pre - Crido activity", "");
	 	            	tmplayout.setOnClickListener(new View.OnClickListener() {
	 	            		
	 	            		public void onClick(View v) {
	 	    				    Log.d("Toco el TextView","TextView tocat");
	 	    				    // Crido Items passant-li a continuació la informació que requerisca
	 	    				    Intent intItems = new Intent(activity,Items.class);
	 	    				    //Afegisc els resultats
	 	    				    intItems.putExtra("Results",s);
	 	    				    //Afegisc el codi del servidor
	 	    				    intItems.putExtra("Codi",results[0]);
	 	    				    activity.startActivity(intItems);	            			
	 	            		}
	 	            	});	        		
	        	}
	        	// Onclic listener pel botó actualitza que ejecutarà un nou intent a ConnectaSSH
	        	btnActualitza.setOnClickListener(new View.OnClickListener() {
		    	 public void onClick(View v) {
	    		    Intent intActualitza = new Intent();
	    	    	//Afegisc els resultats
	    		    intActualitza.putExtra("Resultats",results);
	    	    	intActualitza.setClass(activity, ConnectaSSH.class);
	    	    	Log.d("Crido activity", "ConnectaSSH");
	    	    	activity.startActivity(intActualitza);
	    	    	finish();
		    	 }	
	        });	        			
			
    		
    	}else{
    		//Establir la crida a ConnectaSSH per a demanar les dades i establir l'intent
    		// en cas que no existisquen dades
    		Intent intActualitza = new Intent();
	    	//Afegisc els resultats
		    intActualitza.putExtra("Resultats",results);
	    	intActualitza.setClass(activity, ConnectaSSH.class);
	    	Log.d("ConnectaSSH_pre - Crido activity", "ConnectaSSH");
	    	activity.startActivity(intActualitza);
	    	finish();
        }
	}
	
	
    	
    }
