/*
 * Gathers the helpers that the monitor screens and the background service share: building the
 * remote shell script and reading its reply, querying the encrypted server database, reporting SSH
 * failures, and small UI tasks. The script from Comanda prints each section after a ';' title line
 * and follows each command with its exit status. Lector drops the zero statuses, replaces failed
 * ones with a placeholder and stops at the closing marker, so splitting its text on ';' gives an
 * empty piece and then the ten sections. consultes turns those pieces into SQL for executaSQL, and
 * comprovaServeis checks the last section against a fixed service list. Every database helper
 * opens the database with ServidorsSQL.clau and closes it at the end of a normal call.
 */
package com.briberia.servermonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

 public class Funcions extends ConnectaSSH {

	// Genera la comanda per l'execució remota que imprimeix cada secció seguida del seu codi de retorn
	
	 public String Comanda(String tipus, String comandaInstal)	{
		 
		 // Only tipus "normal" builds the monitoring script, and "install" passes comandaInstal
		 // through unchanged; any other value returns this empty string.
		 String comanda = "";
		
		 if (tipus == "normal") {
		
			// Each section echoes a ';'-prefixed title, runs its command and then echoes
			// ${PIPESTATUS[0]}, the exit status of the first command in the pipeline just run.
			// When a pipeline's last stage succeeds, this is how a failure reaches Lector: a
			// missing hddtemp piped into cut prints 127. PIPESTATUS is a bash array, so these
			// statuses appear only when the remote shell is bash. The quoted "\n" is a real
			// newline, which puts each later title on its own line.
			comanda = "echo ';Data i hora remots'" + " "
			+ "&& date +%H:%M:%S' '%d-%m-%Y" + " "
			 + "&& echo ${PIPESTATUS[0]}" +
			" ;" 
			+ "echo '\n;Nom del servidor'" + " " 
			+ "&& cat /proc/sys/kernel/hostname" + " "
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;Distribuci\u00f3 de Linux'" + " " 
			+ "&& cat /etc/issue | head -1" + " "
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;Kernel Linux'" + " " 
			+ "&& uname -r" + " "
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;Temperatura CPU'" + " " 
			+ "&& sensors | grep ':'" + " "
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;Temperatura HDD'" + " " 
			+ "&& hddtemp /dev/sd[abcdefghijklmnopqrstuvxyz] | cut -d: -f1,3 | cut -d/ -f3" + " " 
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;IP interna'" + " " 
			+ "&& ifconfig | cut -d' ' -f1-13" + " "
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;Discs i capacitats'" + " " 
			+ "&& fdisk -l | grep '/' | grep : | cut -d, -f1-2 | cut -d, -f1" + " " 
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;Sistema de fitxers i particions'" + " " 
			+ "&& df -h | head -1" + " "
			+ "&& df -h | grep /dev/" + " "
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "echo '\n;Serveis en execuci\u00f3'" + " " 
			+ "&& echo ${PIPESTATUS[0]}" +
			" ;"
			+ "ps -eo comm | uniq -u" + " "
			+ "&& echo ${PIPESTATUS[0]}"
			+ " && echo '.ñP_Pñ.'";
		 }
		 
		 else if (tipus == "install") {
			 comanda = comandaInstal;
		 }
		 
		 return comanda;
	 }
	
// Función per la adquisició de dades
	
	public String Lector(BufferedReader reader) {
		
		// If readLine throws, the lines gathered so far are dropped and the empty string is
		// returned, because string is only replaced after the loop ends.
		String string = "";
		StringBuilder builder = new StringBuilder();
		
			Log.d("Llegeixo dades del servidor", "Llegint");
			
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// A line that is exactly "0" is a success status from the script and is left
					// out; matches tests the whole line, so "10" or "0.5" are kept.
					if (!line.matches("0")) {
						// A whole-line "127" (command not found) or "1" is replaced by a fixed
						// placeholder instead of being shown as a value.
						if (line.matches("127") || line.matches("1")) {
							builder.append("Cannot obtain information").append("\n");
						}
						else {
							builder.append(line).append("\n");
						}
						// The marker line is appended before the loop stops, so it stays at the
						// end of the returned text, inside the last section.
						if (line.endsWith(".ñP_Pñ.")) {
							break;
						}
					}
				}
				string = builder.toString();
			}
			
			catch (IOException e) {
				Log.d("Error detectat llegint dades",e.toString());
			}

		return string;
		}
	
	/**
	 * Creates f as an empty file when it is absent. An IOException, for example from a missing
	 * parent directory, is only logged. The printed message reports failure also when the file
	 * already existed, because existeix becomes true only after a successful createNewFile.
	 */
	public static void ComprovaFitxer(File f) {
		
		// Si no existeix el fitxer lo creo
				Log.d("KnownHosts existeix?","Comprovo");

				boolean existeix = false;
				if (f.exists() == false) {
					Log.d("KnownHosts NO existeix","Intento crear-lo");
					try {
						existeix = f.createNewFile();
					} catch (IOException e) {
						Log.d("Error al crear el fitxer", e.toString());
						e.printStackTrace();
					}
				}
				else {
					Log.d("KnownHosts existeix","Existeix");
				}
				if(existeix){
					System.out.println("Creació del fitxer amb èxit");
				}else{
					System.out.println("Ha fallat la creació del fitxer");
				}
	}
	
	// Funció SQL per comprovar si hi ha una coincidència concreta
		
		public static boolean llegeixSQL(ServidorsSQL bd, String consulta, String codi, String clau) {

			// The database is opened with the key held in ServidorsSQL.clau; a null handle skips
			// the query and the method returns false.
			SQLiteDatabase sqLiteDatabase = bd.getWritableDatabase(ServidorsSQL.clau);
			boolean comprova = false;

			if (sqLiteDatabase != null) {
				Log.d("Funcions llegeixSQL","Llegeixo");
			  
				Cursor c1 = sqLiteDatabase.rawQuery(consulta,null);
			  
				if (c1.moveToFirst()) {
					Log.d("Entro a comparar","Entro");
			  
					do {
						Log.d(c1.getString(0), codi);
				  
						// The first column and codi are both parsed as integers, so "007" matches
						// "7", and a non-numeric value in either throws NumberFormatException. The
						// loop ends at the first match, which leaves comprova true; an empty
						// result leaves it false.
						if (Integer.valueOf(c1.getString(0)).equals(Integer.valueOf(codi))) {
							Log.d("Coincidència", "Coincidència");
							comprova=true;
						} 
						else {
							Log.d("No trobo res", "No trobo res");
							comprova=false;
						}
					  
					} while (!comprova && c1.moveToNext());
			  }
			  
			  c1.close();			  
			  sqLiteDatabase.close();
			  
			}

			return comprova;

		}
		
	// Funció SQL per trobar tots els registres que compleixin una condició i retornar-los en un ArrayList
		
		public ArrayList<String> llegeixSQL(ServidorsSQL bd, String consulta) {

			SQLiteDatabase sqLiteDatabase = bd.getWritableDatabase(ServidorsSQL.clau);
			
			ArrayList<String> arr = new ArrayList<String>();

			if (sqLiteDatabase != null) {
			  
				Cursor c1 = sqLiteDatabase.rawQuery(consulta,null);
			  
				if (c1.moveToFirst()) {
					Log.d("Entro a comparar","Entro");
			  
					do {
				  
						// Collects the first column of every row in cursor order; no rows or a
						// null database give an empty list.
						arr.add(c1.getString(0));
					  
					} while (c1.moveToNext());
				  }
			  
				c1.close();
			  			  
				sqLiteDatabase.close();
			}

			return arr;

		}
		
		public static String llegeixActualitzacio(ServidorsSQL servidorsSQL, String consulta, String clau) {

			Log.d("Entro a la funció","Busco freqüència actualització");

			SQLiteDatabase sqLiteDatabase = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);
				
			// Default returned when the query yields no rows or the database handle is null; with
			// several rows the last row's first column wins, since each pass overwrites freq.
			String freq = "60";

			if (sqLiteDatabase != null) {
			  
				Cursor c1 = sqLiteDatabase.rawQuery(consulta,null);
			  
				if (c1.moveToFirst()) {
			  
					do {
				  
						freq = c1.getString(0);
					  
					} while (c1.moveToNext());
				  }
			  
				c1.close();
			  
				sqLiteDatabase.close();
				
			}
			return freq;

		}
		
	// Funció SQL per executar qualsevol tipus de consulta que li demani
		
	public void executaSQL(ServidorsSQL servidorsSQL, ArrayList<String> consulta, String clau) {

		SQLiteDatabase sqLiteDatabase = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);
		  
		Log.d("Executo consulta SQL","Executo");
		
		if (sqLiteDatabase != null) {
			  
				// Statements run one at a time in list order, each applied on its own, so those
				// already run stay applied if a later one throws.
				for (String sentencia: consulta) {
						
					sqLiteDatabase.execSQL(sentencia);}
			  
					sqLiteDatabase.close();
		}

	}
	
	// Dobla les cometes simples perquè els valors no trenquin les sentències SQL
	
		private static String[] escapaCometes(String[] valors) {
			// Returns null for a null array and keeps null elements as null; the rest get each '
			// doubled, so it's becomes it''s, which SQLite reads back as it's inside a quoted
			// literal.
			if (valors == null) return null;
			String[] escapats = new String[valors.length];
			for (int i = 0; i < valors.length; i++) {
				escapats[i] = valors[i] == null ? null : valors[i].replace("'", "''");
			}
			return escapats;
		}
	
	// Converteix un valor en un literal SQL entre cometes simples
	
		private static String literalSQL(String valor) {
			// Unlike escapaCometes, this also adds the surrounding quotes and maps null to the
			// bare keyword NULL; for example, 7 becomes '7'.
			return valor == null ? "NULL" : "'" + valor.replace("'", "''") + "'";
		}
	
	// Funció que agrupa en un ArrayList les consultes a executar
		
		public ArrayList<String> consultes(String[] valors, String operacio, String codiServidor) {
			
			ArrayList<String> consulta = new ArrayList<String>();
			
			// Values and the server code are quoted once here, so every generated statement gets
			// codiServidor as a literal such as '3'.
			valors = escapaCometes(valors);
			codiServidor = literalSQL(codiServidor);
			
			if (operacio=="inserta") {
			
				// Uses valors[1] to valors[10] and skips index 0, which matches the empty piece
				// before the first ';' in Lector's output, so valors needs at least 11 elements.
				// The leading null fills the first column, and the last column gets the local time
				// from horaActual.
				consulta.add("INSERT INTO dades_monitor values(null," + codiServidor + ",'" + valors[1] + "','" + valors[2] + "','" + valors[3] + "','" + valors[4] + "','" + valors[5] +
						"','" + valors[6] + "','" + valors[7] + "','" + valors[8] + "','" + valors[9] + "','" + valors[10] + "','" + horaActual() + "');");
			}
			
			else if (operacio=="actualitza") {
				// Eleven separate UPDATEs, one column each, all keyed on the quoted server code.
				// They only change rows that already exist for that code, so a server with no
				// dades_monitor row gets nothing stored.
				consulta.add("UPDATE dades_monitor SET data_hora='" + valors[1] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET data_nom='" + valors[2] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET distro='" + valors[3] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET kernel='" + valors[4] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET data_temp_cpu='" + valors[5] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET data_temp_hdd='" + valors[6] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET data_ip='" + valors[7] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET data_hdd_capac='" + valors[8] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET data_hdd_fs='" + valors[9] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET data_serveis='" + valors[10] + "'" + " where codigo_servidor = " + codiServidor + ";" );
				consulta.add("UPDATE dades_monitor SET updated='" + horaActual() + "'" + " where codigo_servidor = " + codiServidor + ";");

			}
			
			else if (operacio=="elimina") {
				// Deletes every monitoring row for all servers, since no codigo_servidor filter is
				// applied.
				consulta.add("delete from dades_monitor;");

			}
			
			else {
				// Any other operacio value is taken as a complete SQL statement and queued as is.
				consulta.add(operacio);

			}
			
			return consulta;
		}
		
		// Funció que assigna la data de la consulta en forma de string amb el l'hora i la data actual
		
		public String horaActual() {
			
			// android.text.format.Time uses the device's default time zone; the pattern gives the
			// 24-hour hour and minute, followed by day/month/year in parentheses.
			Time dtNow = new Time();								//agafo data i hora actuals
			
			dtNow.setToNow();
			
			String hora = dtNow.format("%H:%M (%d/%m/%Y)");
			
			return hora;
		}
		
	// Retorna el nom de la secció corresponent a l'índex (començant per 1)
		
	 	public String ComandaDesconeguda(int index)	{
		 
				// Positions follow the section order of the script in Comanda, so index 1 gives
				// "Data i hora remots" and 10 gives the running-services title. Index 11 gives an
				// empty name, and 0 or anything above 11 throws IndexOutOfBoundsException.
				ArrayList<String> noms = new ArrayList<String>();
	
		 		Log.d("Entro a ComandaDesconeguda","ComandaDesconeguda");

		 		noms.add("Data i hora remots");
				noms.add("Nom del servidor");
				noms.add("Distribuci\u00f3 de Linux");
				noms.add("Kernel de Linux");
				noms.add("Temperatura CPU");
				noms.add("Temperatura HDD");
				noms.add("IP interna");
				noms.add("Discs i capacitats");
				noms.add("Sistema de fitxers i particions");
				noms.add("Serveis en execuci\u00f3");
				noms.add("");

			return (noms.get(index-1));
	 	}
	

// Comprova si hi ha errors a l'executar la comanda, no només d'autenticació, sinó de timeouts, ping a host, etc
	
	public boolean ErrorsVaris (TextView t, String[] resposta) {
		
		// Returns true only when resposta[0] holds a JSch exception text, after writing a message
		// into t; the first substring found in the chain below picks the message. For example,
		// "com.jcraft.jsch.JSchException: Auth fail" fails the timeout test and shows the
		// authentication message.
		boolean resultatBoolea = true;

			if (resposta[0].indexOf("JSchException")==-1) {
				// només una connexió fallida publica la seua excepció: la sortida del servidor no és un error
				resultatBoolea = false;
			}

			else if (resposta[0].indexOf("timeout")!=-1) {
				// The tests are case-sensitive, so "SocketTimeoutException" does not satisfy this
				// lowercase "timeout" test and reaches its own branch below.
				t.setText("Error de Timeout en la operaci\u00f3.\n\nMissatge d'error:\n" + resposta[0]);
			}

			else if (resposta[0].indexOf("Auth fail")!=-1) {
				t.setText("Error d'autenticaci\u00f3 en la connexi\u00f3.\n\nMissatge d'error:\n" + resposta[0]);
			}

			else if (resposta[0].indexOf("Unable to resolve host")!=-1) {
				t.setText("No s'ha pogut resoldre el nom de host.\n\nMissatge d'error:\n" + resposta[0]);
			}

			else if (resposta[0].indexOf("Connection refused")!=-1) {
				t.setText("La connexi\u00f3 ha estat rebutjada.\n\nMissatge d'error:\n" + resposta[0]);
			}
			
			else if (resposta[0].indexOf("Connection timed out")!=-1) {
				t.setText("Error de Timeout en la operaci\u00f3.\n\nMissatge d'error:\n" + resposta[0]);
			}

			else if (resposta[0].indexOf("SocketTimeoutException")!=-1) {
				t.setText("Error de Timeout en la operaci\u00f3.\n\nMissatge d'error:\n" + resposta[0]);
			}
			
			else if (resposta[0].indexOf("No route to host")!=-1) {
				t.setText("No existeix cap ruta fins al host.\n\nMissatge d'error:\n" + resposta[0]);
			}
			
			else if (resposta[0].indexOf("JSchException")!=-1) {
				// Any other JSch failure still counts as an error, shown with a generic message.
				t.setText("Error indeterminat:\n" + resposta[0]);
			}

			else {resultatBoolea = false;}
		return resultatBoolea;
	}


// Funció que amaga el teclat
	
	public static void AmagaTeclat (Activity a) {
		// Needs a focused view in a: if getCurrentFocus() returns null, the next line throws
		// NullPointerException.
		InputMethodManager inputMethodManager =  (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
	}


// Funció que busca vacíos dins un array

	public boolean BuscaBuits (ArrayList<String> array) {
		
		// Returns false at the first empty string and true otherwise, so an empty list passes; a
		// null element throws NullPointerException.
		for(String s : array)
		{
		    if(s.isEmpty()) {
		    	return false;	}
		}
		
		return true;
	}


// Funció que mostra un missatge de Dialog amb el títol i missatge que volguem

	public void MostraDialeg (String nom_arxiu, String missatge, Activity a)
	{
	// The Accepta handler does nothing itself, because clicking an AlertDialog button already
	// dismisses the dialog; setCancelable(true) also lets the back key close it.
	AlertDialog.Builder builder = new AlertDialog.Builder(a);
	builder.setIcon(android.R.drawable.ic_dialog_alert);
	builder.setTitle(nom_arxiu);
	builder.setMessage(missatge)
	.setCancelable(true)
	.setPositiveButton("Accepta", new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int id) {;}
	});
	AlertDialog alert = builder.create();
	alert.show();
	}
	
	public void neteja(EditText editText, EditText editText2,
			EditText editText3, EditText editText4, EditText editText5,
			TextView mostra_errors) {
		editText.setText("");
		editText2.setText("");
		editText3.setText("");
		editText4.setText("");
		editText5.setText("");
		mostra_errors.setText("");
	}
	
	public void Temperatura () {
		
		ArrayList<String> temps = new ArrayList<String>();
		
		String text = "Això és 1 prova per veure quants 5 trobo aquí 555, 55";
		
        Pattern pat = Pattern.compile("\\d+");
        
        Matcher m = pat.matcher(text); 
        
        while(m.find()) {
            temps.add(m.group());
        }

	}
	
	public int llegeix(String codi, ServidorsSQL servidorsSQL) {

		SQLiteDatabase sqLiteDatabase = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);

		int numero = 0;

		if (sqLiteDatabase != null) {
		  
			// codi is bound as a query parameter. count(*) always yields exactly one row, so
			// numero ends as that count, or stays 0 when the database handle is null.
			Cursor c1 = sqLiteDatabase.rawQuery("select count(*) from dades_monitor where codigo_servidor=?;", new String[] { codi });
		  
			if (c1.moveToFirst()) {
		  
				do {
			  
					numero = c1.getInt(0);

				  
				} while (c1.moveToNext());
			  }
		  
			c1.close();
		  
			sqLiteDatabase.close();
		}

		return numero;
	}
	
	// Funció que recupera el nom de cada servidor de la base de dades
	
	public ArrayList<String> llegeix_nom(String codi, ServidorsSQL servidorsSQL) {

		SQLiteDatabase sqLiteDatabase = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);
		
		ArrayList<String> arr = new ArrayList<String>(); 

		if (sqLiteDatabase != null) {
		  
			// Each matching row adds four entries in a fixed order: name, user, ip, port. Callers
			// read the list in groups of four; a single matching row fills indexes 0 to 3, and no
			// match gives an empty list.
			Cursor c1 = sqLiteDatabase.rawQuery("select * from servidores where codigo=?;", new String[] { codi });
		  
			if (c1.moveToFirst()) {
		  
				do {

				  // Recuperamos los datos
						  
				  String nombre_serv = c1.getString(c1.getColumnIndex("nombre"));
				  String username = c1.getString(c1.getColumnIndex("user"));
				  String ip_serv = c1.getString(c1.getColumnIndex("ip"));    
				  String port = c1.getString(c1.getColumnIndex("port"));
				  
				  // Añadir los datos al array

				  arr.add(nombre_serv);
				  arr.add(username);
				  arr.add(ip_serv);
				  arr.add(port);


				  
				} while (c1.moveToNext());
			  }
		  
			c1.close();
			
			sqLiteDatabase.close();
		}

		return arr;
	}
	
	public void llegeix(ArrayList<String> array_nous, ArrayList<String> array_conn, ListView l,
			ServidorsSQL servidorsSQL, Activity activityRes, String clau) {

		SQLiteDatabase sqLiteDatabase = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);

		Log.d("Llegeixo registres MainActivity","Llegeixo");

		// Both lists are cleared first and filled in step, so index i in array_nous (display text)
		// and in array_conn (connection data) describes the same server row.
		array_nous.clear(); array_conn.clear();

		if (sqLiteDatabase != null) {

			Log.d("Veig que la BD no és nul·la","Existeix");
			
			Cursor c1 = sqLiteDatabase.rawQuery("select * from servidores;",null);
			
			Log.d("Acabo de fer el query","Query fet");
			
			if (c1.moveToFirst()) {
				
				Log.d("Funcions - Entro a buscar registres","Buscant");

				do {

					// Recuperamos los datos

					int codigo = c1.getInt(c1.getColumnIndex("codigo"));                      
					String codigo_serv = Integer.toString(codigo);
					
					String nombre_serv = c1.getString(c1.getColumnIndex("nombre"));
				    String username = c1.getString(c1.getColumnIndex("user"));
					String ip_serv = c1.getString(c1.getColumnIndex("ip"));

					String password = c1.getString(c1.getColumnIndex("password"));
					int port = c1.getInt(c1.getColumnIndex("port"));  	

					array_nous.add("\n" + activityRes.getString(R.string.main_nom) + " " + nombre_serv + "\n" + activityRes.getString(R.string.main_ip) + " " + ip_serv + "\n");
					
					// Connection entry: code, user, ip, password and port, each followed by a
					// newline. Code 3 and port 22 give "3\n<user>\n<ip>\n<password>\n22\n", so
					// splitting on "\n" yields them at indexes 0 to 4.
					array_conn.add(codigo_serv + "\n" + username + "\n" + ip_serv + "\n" + password + "\n" + port + "\n");
										
				}	while (c1.moveToNext());
				
			}

			c1.close();

			sqLiteDatabase.close();
			
			// The list view only gets an adapter when the database opened; otherwise l keeps
			// whatever it showed before.
			ArrayAdapter<String> itemsAdapter =
					new ArrayAdapter<String>(activityRes, 
							android.R.layout.simple_list_item_1, android.R.id.text1, array_nous);
			
			l.setAdapter(itemsAdapter);
	
		}

	}
	
	public void llegeix(ArrayList<String> array_conn, ServidorsSQL servidorsSQL, String clau) {

		SQLiteDatabase sqLiteDatabase = servidorsSQL.getWritableDatabase(ServidorsSQL.clau);

		array_conn.clear();

		if (sqLiteDatabase != null) {
			
			Cursor c1 = sqLiteDatabase.rawQuery("select * from servidores;",null);

			if (c1.moveToFirst()) {

				do {

					// Recuperamos los datos

					int codigo = c1.getInt(c1.getColumnIndex("codigo"));                      
					String codigo_serv = Integer.toString(codigo);
					
				    String user = c1.getString(c1.getColumnIndex("user"));
					String ip_serv = c1.getString(c1.getColumnIndex("ip"));

					String password = c1.getString(c1.getColumnIndex("password"));
					int port = c1.getInt(c1.getColumnIndex("port"));  	

					// Same entry layout as the connection strings built by the ListView variant of
					// llegeix, without the display list.
					array_conn.add(codigo_serv + "\n" + user + "\n" + ip_serv + "\n" + password + "\n" + port + "\n");
										
				}	while (c1.moveToNext());
				
			}

			c1.close();

			sqLiteDatabase.close();

	
		}

	}
	
	
// Funció que obra un Dialog per uns formularis o altres

	public void obreDialeg (String titol, int layout, Activity a)
	{
		// layout is a layout resource id, inflated as the dialog's whole content.
		Dialog dialog = new Dialog(a);
		 
		  dialog.setContentView(layout);
		  dialog.setTitle(titol);
		  dialog.show();

	}

// Funció que elimina el fitxer

	public static void EsborraFitxer(File f) {
		
		// existeix records a successful delete, so a missing file also prints the failure message.
		boolean existeix = false;
		
		if (f.exists() == false)
		{
			Log.d("KnownHosts NO existeix","No faré res");
		}
		else 		 
		{
			Log.d("KnownHosts existeix","L'esborro");
		     existeix = f.delete();       
		}
		if(existeix){
			System.out.println("He eliminat el fitxer amb èxit");
		}else{
			System.out.println("Ha fallat l'eliminació del fitxer");
		}
}
	public ArrayList<String> comprovaServeis(ServidorsSQL servidorsSQL, String[] serveis_llst, ArrayList<String> array_serveis, IntentServeiConnexio intentServei, String codi_serv) {

		// trobat is shared across the outer loop and reset only after a found service, so each
		// service starts its scan with it false.
		ArrayList<String> services = new ArrayList<String>(); boolean trobat = false;
		
		// Seventeen process names are checked against the ps list. Matching is a substring test,
		// so "smb" is satisfied by a line "smbd".
		services.add("mysql"); services.add("apache2"); services.add("cron"); services.add("rsync");
		services.add("openvpn"); services.add("cups"); services.add("dhcpd"); services.add("heartbeat");
		services.add("ipsec"); services.add("mdadm"); services.add("ntpd");
		services.add("partmon"); services.add("smb"); services.add("squid"); 
		services.add("syslog"); services.add("inetd"); services.add("smtp");

		// Services the user registered for this server; only these can produce entries in the
		// returned list.
		ArrayList<String> reg = llegeixSQL(servidorsSQL, "SELECT nom_servei FROM serveis WHERE codigo_servidor=" + literalSQL(codi_serv) + ";");
		ArrayList<String> servicis_fallats = new ArrayList<String>(); servicis_fallats.clear();

		for (String servei : services) {

			for (String linia : serveis_llst) {

				// apache2 also counts as running when a line contains httpd.
				if (BuscaApache(array_serveis, servei, linia) && trobat == false) {

					trobat = true; 
				}

				else if ((linia.contains(servei) && !array_serveis.contains(servei))) {

					trobat = true;
				}
			}

			// A service found in no line is listed as inactive in array_serveis. It is also
			// reported as failed once for each registered name that contains it, so a registered
			// "mysql" makes a missing mysql appear once.
			if ((trobat==false) && !(servei.contains("Serveis")) && !(array_serveis.contains(servei))) {

				array_serveis.add(servei + " => +" + intentServei.getResources().getString(R.string.inactive));
				
				for (String nomservei : reg) {
					if (nomservei.contains(servei)) {servicis_fallats.add(servei);}
				}
			} 
			else {trobat = false;}
		}
		// Sorts the inactive entries together with whatever the caller already put in
		// array_serveis, in natural string order.
		Collections.sort(array_serveis);
		
		return servicis_fallats;
	}
	
	
	public boolean BuscaApache(ArrayList<String> entrades, String servei, String linia) {

		// True only for the apache2 entry when the line mentions httpd and entrades does not
		// already contain the bare name apache2.
		return (((servei == "apache2") && (linia.contains("httpd")) && !entrades.contains(servei)));

	}


}
