package com.briberia.servermonitor;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class FrmParametres extends MainActivity {
	
	//Classes
		private Funcions funcions = new Funcions();
		public ArrayList<String> params_info = new ArrayList<String>();
		ArrayList<String> params_conn = new ArrayList<String>();	

	//Altres
	    String frm_registre_insert = "";
	    String frm_falta_inf = "";
	    String frm_falta_inf_content = "";
	    String[] results = null;   
	    String cod = "";
	    String username = "";
	    String host = "";
	    String password = "";
	    String port = "";
	    String nom = "";
	    ArrayList<String> credencials = null;
	      
	    //Definició EditText
	    private EditText editNom;
	    private EditText editUsuari;
	    private EditText editIp;
	    private EditText editPassword;
	    private EditText editPort;
	    
	    private TextView t;
	    
	    public ServidorsSQL servidorsSQL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Miro si hi ha intent
		Log.i("Busco intent","Miro si hi ha intent"); 		
 		// The array is present only when an existing server is edited; without it, the form
 		// inserts a new server.
 		if (getIntent().getStringArrayExtra("Resultats") != null){
            results = getIntent().getStringArrayExtra("Resultats");          
 		}
		//Establim el xml com a layout
		setContentView(R.layout.frm_parametres);
		
		//Creo l'objecte amb l'opció de operar amb la bd
	   	servidorsSQL = new ServidorsSQL(this, ServidorsSQL.DATABASE_NAME, null, 23);
	   	
	   	//Obtinc les cadenes de caràcters globals emmagatzemades al strings.xml
	   	frm_registre_insert = getResources().getString(R.string.frm_registre_insert);
	   	frm_falta_inf = getResources().getString(R.string.frm_falta_inf);
	   	frm_falta_inf_content = getResources().getString(R.string.frm_falta_inf_content);
	  
	   	//Relaciono els objectes al codi
		editNom = (EditText) findViewById(R.id.editParametres1);
		editUsuari = (EditText) findViewById(R.id.editParametres2);
		editIp = (EditText) findViewById(R.id.editParametres3);
		editPassword = (EditText) findViewById(R.id.editParametres4);
		editPort = (EditText) findViewById(R.id.editParametres5);
		t = (TextView) findViewById(R.id.textViewServidors);
		
		if (results != null){
			//Capturo dades
			cod = results[0];
			username = results[1];
			host = results[2];
			password = results[3];
			port = results[4];
			
			//llegim el nom del servidor
			credencials = funcions.llegeix_nom(cod, servidorsSQL);
		  	
		  	//Posem els camps del formulari els valors capturats
			editNom.setText(credencials.get(0));	 
			editUsuari.setText(credencials.get(1));
			editIp.setText(credencials.get(2));
			editPort.setText(credencials.get(3));
			
		}else{
			// New servers start with port 22.
			editPort.setText("22");
		}
		
		final Button btnEnviaServ = (Button) findViewById(R.id.btnEnviaServ);		
		btnEnviaServ.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.d("Detecto botó Envia","Entro");
				
				//Primer de tot valido els camps, si no son buits
				ArrayList<String> arr = new ArrayList<String>();
				arr.add(editNom.getText().toString());
				arr.add(editUsuari.getText().toString());
				arr.add(editIp.getText().toString());
				arr.add(editPassword.getText().toString());
				arr.add(editPort.getText().toString());
				
				if(funcions.BuscaBuits(arr)==true){
				
					//Si té informació completa...
					//Amago el teclat
					Funcions.AmagaTeclat(FrmParametres.this);	
					
					//Genero les consultes i les executo
					if (results!=null){
						ArrayList<String> consultes = new ArrayList<String>();
						
						// Each column gets its own statement keyed on codigo, and all five run in
						// this order on one connection.
						consultes.add("update servidores set nombre='"+escapa(editNom.getText().toString()) + "' where codigo='"+escapa(cod)+"';");
						consultes.add("update servidores set user='"+escapa(editUsuari.getText().toString()) + "' where codigo='"+escapa(cod)+"';");
						consultes.add("update servidores set ip='"+escapa(editIp.getText().toString()) + "' where codigo='"+escapa(cod)+"';");
						consultes.add("update servidores set password='"+escapa(editPassword.getText().toString()) + "' where codigo='"+escapa(cod)+"';");
						consultes.add("update servidores set port='"+escapa(editPort.getText().toString()) + "' where codigo='"+escapa(cod)+"';");
												
						actualitza_servidors(consultes,ServidorsSQL.clau);
						

					}else{
						// The values are positional, so their order must match the column order of
						// servidores; the first column is given null.
						inserta_servidors("insert into servidores values(null,"+"'"+escapa(editNom.getText().toString())
								  + "','"+escapa(editUsuari.getText().toString())
								  + "','"+escapa(editIp.getText().toString())
								  + "','"+escapa(editPassword.getText().toString())
								  + "','"+escapa(editPort.getText().toString())
							      +"');",ServidorsSQL.clau);
						Toast.makeText(getApplicationContext(),frm_registre_insert, Toast.LENGTH_SHORT).show();
					}
						
				}else{
					//Mostrem el missatge d'error(falta informació)
					funcions.MostraDialeg(frm_falta_inf,frm_falta_inf_content, FrmParametres.this);
				}
			}
		});		
	}

	//Duplica les cometes simples per poder posar el valor dins d'un literal SQL
	private static String escapa(String valor){
		// Doubling quotes keeps the value inside the literal, e.g. it's becomes it''s. A null
		// value throws here.
		return valor.replace("'", "''");
	}

	//Actualitza els servidors
	public void actualitza_servidors(ArrayList<String> consultes, String clau){		
		//Registres
		// clau is the passphrase that opens the encrypted database.
		SQLiteDatabase db = servidorsSQL.getWritableDatabase(clau);
		
			if (db != null){
				Log.d("Inserto registres","Inserto");	
				for (String consulta : consultes){
					db.execSQL(consulta);
				}
				db.close();
			}		    
		
		// The fields are cleared even when no database was opened.
		funcions.neteja(editNom, editUsuari, editIp, editPassword, editPort, t);
	}
	
	//Insereix un nou servidor
	public void inserta_servidors(String consulta, String clau){		
		//Registres
		SQLiteDatabase db = servidorsSQL.getWritableDatabase(clau);
		
			if (db != null){
				Log.d("Inserto registres","Inserto");	
				db.execSQL(consulta);
				db.close();
			}		    
		
		funcions.neteja(editNom, editUsuari, editIp, editPassword, editPort, t);
	}
	
	
	public void insertaSQL(String consulta, ServidorsSQL servidorsSQL, String clau){
		

		//Registres
		// The servidorsSQL argument is ignored; the activity's own field opens the database.
		SQLiteDatabase db = this.servidorsSQL.getWritableDatabase(clau);
			
			
		    if (db != null){
				Log.d("Inserto registres: ",consulta);	
				db.execSQL(consulta);
				db.close();
			}
	    
	}
	
	/**
	 * Nothing is changed here: consulta is only written to the log, and each row of keys logs its
	 * column count.
	 */
	public void executaSQL(String consulta, ServidorsSQL servidorsSQL, String clau){
		Log.d("Entro a executaSQL:","Entro");
	
	    //Registres
		// The servidorsSQL argument is ignored here as well.
		SQLiteDatabase db = this.servidorsSQL.getWritableDatabase(clau);
		
		Log.d("He carregat la BD","Carregada");		
		
		
		
			if (db != null){
				Log.d("Executo consulta",consulta);	
				
				Cursor filas = db.rawQuery("select * from keys;", null);	
				
			    //Nos aseguramos de que existe al menos un registro
			    if (filas.moveToFirst()) {
			    	// Recorremos el cursor hasta que no haya más registros
			    	do {		           
			           Log.d("Agafo columnes:",Integer.toString(filas.getColumnCount()));			            
			    	} while(filas.moveToNext());
			    }
			    filas.close();
			    
				db.close();
			}else{
				Log.d("La taula està buida", "Taula buida");
			}
	    
	    
	}

}
