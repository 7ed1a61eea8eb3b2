package com.briberia.servermonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

public class ConnectaSSH extends Activity {
	// Fitxer de les claus RSA, a l'emmagatzematge privat de l'aplicació (es fixa a onCreate)
	File file;
	// Definició d'objectes i paràmetres que s'inicialitzaran el la funció oncreate
	ServidorsSQL servidorsSQL = new ServidorsSQL(ConnectaSSH.this, ServidorsSQL.DATABASE_NAME, null, 23);
	String[] rsa = null, results;
	String username = "", host = "", password = "",port="",codi;
	ArrayList<String> cmd = new ArrayList<String>();
	boolean primeraConnect = false;
	int ObteClau = 0;
	public String ssh_diag_rsa_title="",ssh_diag_rsa_content="",ssh_diag_norm_title="",ssh_diag_norm_content="",
			ssh_nohepogut="",ssh_key="",accept="",cancell="",ssh_key_desc_cont1="",ssh_key_desc_cont2="",ssh_key_desc_title=""; 
	//Funció que s'inicia en crear l'activitat
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtenim les dades que ha guardat l'intent des de la classe de la que crida ConnectaSSH       
        results = getIntent().getStringArrayExtra("Resultats");
        file = new File(getFilesDir(), "known_hosts");
        codi=results[0];
        username = results[1];
        host = results[2];
        password = results[3];
        port = results[4];
        String resolucio = getResources().getString(R.string.resolucio);
        // Carrega en memòria tots els missatges que utilitzarà l'activitat
        ssh_diag_rsa_title= getResources().getString(R.string.ssh_diag_rsa_title);
        ssh_diag_rsa_content= getResources().getString(R.string.ssh_diag_rsa_content);
        ssh_diag_norm_title=getResources().getString(R.string.ssh_diag_norm_title);
        ssh_diag_norm_content=getResources().getString(R.string.ssh_diag_norm_content);
        ssh_nohepogut=getResources().getString(R.string.ssh_nohepogut);
        ssh_key=getResources().getString(R.string.ssh_key);
        accept=getResources().getString(R.string.accept);
        cancell=getResources().getString(R.string.cancell);
        ssh_key_desc_cont1=getResources().getString(R.string.ssh_key_desc_cont1);
        ssh_key_desc_cont2=getResources().getString(R.string.ssh_key_desc_cont2);
        ssh_key_desc_title=getResources().getString(R.string.ssh_key_desc_title);
         
        String consultaSQL="select codigo_servidor from dades_monitor where codigo_servidor="+results[0]+";";
        //Comprovo si existeix el codi dins la base de dades
        String missatge = "No he trobat coincidència", detall="No existeix a la BD";
        if(Funcions.llegeixSQL(servidorsSQL,consultaSQL,results[0],resolucio)){
        	missatge="He trobat coincidència";
        	detall="Existeix a la BD";
        	primeraConnect = false;
        }else{
        	primeraConnect = true;
        }
        Log.d(missatge,detall);
        //El primer cop m'assegure que l'arxiu RSA existeix
        Funcions.ComprovaFitxer(file);
        // Intent a realitzar la connexió SSH
 
        new TascaConnexio().execute(host,username,password,port);

        
    }

    // defineixo la TascaConnexio
    public class TascaConnexio extends AsyncTask<String,String,String> {
    	
    		Funcions funcions = new Funcions();
    	    ProgressDialog Pd=null;
    	    
    	    /*
    	    	Ací s'especifica el codi que es ejecutarà abans del Background 
    	    */
    	    protected void onPreExecute() {
    	        
    	    	if(ObteClau == 1){
    	        	Pd=ProgressDialog.show(ConnectaSSH.this,ssh_diag_rsa_title,ssh_diag_rsa_content,true);
    	        }else{
    	        	Pd=ProgressDialog.show(ConnectaSSH.this,ssh_diag_norm_title,ssh_diag_norm_content,true);
    	        }
    	        Pd.setCancelable(false);
    	        Pd.setCanceledOnTouchOutside(false);
    	        
    	    }
    	    
    	    @Override
    	    /*
    	     	Invocar a l'async task reb els paràmetres necessaris per a la seua execució: 
    	     	IP del servidor, username de connexió, password de connexió, port de connexió
    	    	pot rebre paràmetres addicionals, com "CLAU" per establir si ha d'obtenir la clau de l'host o
    	    	"install" + paquets (en aquest cas es demana instal·lar paquets)
    	    */
    		protected String doInBackground(String... params) {

    	    	String host = params[0];
    	    	String username = params[1];
    	    	String password = params[2];
    	    	int port=Integer.valueOf(params[3]);
    	    	String codi=null, command = "";
    	    	if (params.length >= 5){
    	    		codi = params[4];
    	    	}
    	    	Log.d("Arg0: ", Integer.toString(params.length));
    	    	//Fixo la comanda, en cas de ser instal·lació
    	    	if(params.length ==6){
    	    		command = funcions.Comanda("install",params[5]);
    	    	}else{
    	    		command = funcions.Comanda("normal","");
    	    	}

    	        JSch jsch=new JSch();
    	        Session session = null;
				try {
					Log.d("Inicio connexió",host);
					//Instal·le el fitxer de claus RSA
					jsch.setKnownHosts(file.getAbsolutePath());
					session = jsch.getSession(username, host, port);
	
	        	    session.setPassword(password);
	        	    Properties config = new Properties();
	        	    
	        	    if(codi == "CLAU"){
	        	    	// en cas de fer falta obtindré la clau RSA de l'host i ho notificaré en la pàgina;
	        	    	// només s'accepta i es guarda la clau amb el fingerprint que l'usuari ha vist
		                config.put("StrictHostKeyChecking", "ask");
		                final String fingerprint = rsa[7];
		                final Session sessioClau = session;
		                session.setUserInfo(new UserInfo() {
		                	public boolean promptYesNo(String missatge) {
		                		// només es pregunta per la clau: l'autenticació continua com en les altres connexions
		                		sessioClau.setUserInfo(null);
		                		return missatge.contains(fingerprint);
		                	}
		                	public String getPassphrase() { return null; }
		                	public String getPassword() { return null; }
		                	public boolean promptPassword(String missatge) { return false; }
		                	public boolean promptPassphrase(String missatge) { return false; }
		                	public void showMessage(String missatge) { }
		                });
		                config.put("compression.s2c", "zlib,none");
		                config.put("compression.c2s", "zlib,none");
		                config.put("compression_level", "9");
		                session.setConfig(config);
		                session.connect(15000);
		                Log.d("Guardo la hostkey: ","Demano");
		                HostKey hk = session.getHostKey();
		                Log.d("HostKey: ", hk.getKey().toString());
		                publishProgress(hk.getKey().toString());
		                session.disconnect();
	        	    }else{
	        	    	/* amb el comportament ask, si la clau de l'host és desconeguda
	        	    		la connexió falla amb un error que conté el fingerprint */
	        	    	config.put("StrictHostKeyChecking", "ask");
	        	    	config.put("compression.s2c", "zlib,none");
	        	    	config.put("compression.c2s", "zlib,none");
	        	    	config.put("compression_level", "9");
	        	    	session.setConfig(config);
	        	    	session.connect(15000);
	
	        	        ChannelExec channel=(ChannelExec)session.openChannel("exec");
	        	        //Guardo l'entrada de dades
	        	        InputStream in=channel.getInputStream();
	        	    	//Executo la comanda en el canal.
	        	    	channel.setCommand(command);
	        	        
	        	        channel.connect();
	        	        
	        	        // Llegeixo la sortida 
	        	        BufferedReader reader=new BufferedReader(new InputStreamReader(in));
	        	        //Passo el que llegisc a la funció lector
	        	        Log.d("Llegeixo la informació","Cridant funció");
	        	        String result=funcions.Lector(reader);
	        	        //Retorne els resultats
	        	        publishProgress(result);
	        	        channel.disconnect();
	        	        session.disconnect();
	        	        Log.d("Desconnecto",host);      	        	
	        	    }
	
				} catch (JSchException e) {
					//SI detecte un error, deslligar el progressdialog
					Log.d("Detecto un error",e.toString());
					if(session != null){
						session.disconnect();
					}
					if(Pd.isShowing()){
						Pd.dismiss();
					}
					e.printStackTrace();
					publishProgress(e.toString());
					return("Error detectat en la connexió");
				} catch (IOException e) {
					// tanca la connexió i el diàleg de progrés, que no es pot cancel·lar
					session.disconnect();
					if(Pd.isShowing()){
						Pd.dismiss();
					}
					e.printStackTrace();
					return("Error detectat en la connexió");
				}
        	    return("OK");
    	    }
    		@Override
    		/*
    	     	Tanca el diàleg de progrés i presenta els resultats per pantalla
    	    */    		
     	    protected void onProgressUpdate(String... s) {

     	    	Log.d("Entro al ProgressUpdate: ", "ProgressUpdate");
     	    	//Tanco el diàleg de progrés
     	    	if(Pd.isShowing()){
	    	    	Pd.dismiss();
	    	    }
     	    	//Instrucció per a controlar si ha resolt el fingerprint correctament
     	    	try{
     	    		MostraResultat(s);
     	    	}catch(Exception e){
     	    		Log.d("Error", e.toString());
     	    		TextView t = (TextView) findViewById(R.id.textView_SSH_Error);
     	    		t.setText("ERROR: "+e.toString());
     	    	}
     	    }
    		
    	    public void mostraError(String s,String error){
            	  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
          	        @Override
          	        public void onClick(DialogInterface dialog, int which){
          	            switch (which){
          	            case DialogInterface.BUTTON_POSITIVE:
          	                //eixe de la funció per a guardar el fingerprint
          	            	Log.d("Fingerprint host: "+codi, rsa[7]);
          	            	Log.d("Necessito la clau","Inicio connexió");
          	            	ObteClau = 1;
          	            	new TascaConnexio().execute(host,username,password,port,"CLAU");
          	            	ObteClau = 0;
          	            	//Definisc un toast per a quan ens demane la clau
          	        		Toast toastInici = Toast.makeText(getApplicationContext(),
          	        				getResources().getString(R.string.ssh_key),
          	        				Toast.LENGTH_SHORT);
  	                  	    //Finalment el mostre
  	                  	    toastInici.show();
          	            	
          	                break;

          	            case DialogInterface.BUTTON_NEGATIVE:
          	                Log.d("RSA Denega", "Denega");
          	                TextView t = (TextView) findViewById(R.id.textView_SSH_Error);
          	        	    t.setText(getResources().getString(R.string.ssh_nohepogut));
          	                break;
          	            default:
          	            	break;
          	            }
          	        }
          	    };
        	    AlertDialog.Builder builder = new AlertDialog.Builder(ConnectaSSH.this);
        	    builder.setTitle(s)
        	    		.setMessage(error)
        	            .setPositiveButton(getResources().getString(R.string.accept), dialogClickListener)
        	            .setNegativeButton(getResources().getString(R.string.cancell), dialogClickListener)
        	            //Afegisc una icona d'advertència
        	            .setIcon(android.R.drawable.stat_sys_warning)
        	            .show();
          	          
            }
    		/*
    		 	MostraResultat mostra per pantalla el resultat de l'ejecució de les comandes
    		 	Cridada per l'execució en BackGround des de onProgressUpdate
    		 	Rep com a paràmetre el resultat de l'ejecució
    		 */
    		public void MostraResultat(String[] s){
    			Log.d("Entro a MostraResultat","Entro");
    	    	// Canvio el layout de pantalla
    	    	ConnectaSSH.this.setContentView(R.layout.connecta_ssh_errors);
    	    	TextView t = (TextView) findViewById(R.id.textView_SSH_Error);
    	    	
    	    	// Buscca la cadena "RSA key fingerprint" per a controlar l'alta de l'host
    	    	if (s[0].indexOf("RSA key fingerprint") != -1){
    	    		
    	    		// Prepare el missatge informatiu en un missatge emergente que demanaré si ho accepte
    	    		// Busque les posicions que ocupen el missatge per a crear un subString que ho
    	    		// acote, utilitze els SubString com a paràemtres per al missatge de MsgE
					String key_error = s[0].substring(s[0].indexOf(" is ") + 3);
					rsa = s[0].split(" ");
					//Envie el missatge a través del diàleg
					Log.d("El fingerprint de la clau RSA és desconegut", "Fingerprint desconegut");
					
	    	        mostraError(
	    	        		getResources().getString(R.string.ssh_key_desc_title),
	    	        		getResources().getString(R.string.ssh_key_desc_cont1)+"\n"
								+key_error+"\n\n"+
								getResources().getString(R.string.ssh_key_desc_cont2));

	    	}else if(funcions.ErrorsVaris(t,s)){
	    		// ho deixe en blanc perquè la funció ErrorsVaris ja ha realitzat
	    		// el que ha de fet en cas d'haver detectat errors
	    	}
	    	else{
	    		String[] llistat = s[0].split(";");
	    		//Compte perquè no s'entrarà dins el bucle cada vegada que he de cridar una altra activitat
	    		if(llistat.length <= 1 && ObteClau !=2){
	    			//Torno a llançar la connexió
	    			new TascaConnexio().execute(host,username,password,port);
	    		// Compte que aquesta data idetificarà que ha finalitzat una instal·lació
	    		}else if(ObteClau == 2){
	    			Log.d("He instal·lat paquets: ","Paquets instal·lats");
	    			ObteClau = 0;
	    		}else{
	    			Log.d("Codi servidor: "+codi, "Codi servidor: "+codi);
	    			if(primeraConnect && ObteClau == 0){
	    				Log.d("Inserto dades","Codi servidor: "+codi);
	    				funcions.executaSQL(servidorsSQL, funcions.consultes(llistat, "inserta", codi),ServidorsSQL.clau);
	    			}else{
	    				Log.d("Actualitzo dades","Codi servidor: "+codi);
	    				Log.d("Llistat: ", Integer.toString(llistat.length));	
	    				funcions.executaSQL(servidorsSQL, funcions.consultes(llistat, "actualitza", codi),ServidorsSQL.clau);
	    			}
	    			Log.d("Vaig a omplir la pantalla amb resultats", "Crido l'objecte de ConnectaSSH_pre");
	    			ConnectaSSH_pre pre = new ConnectaSSH_pre();
	    			pre.Comprova(servidorsSQL, results, ConnectaSSH.this);
		    	}
	    	}
    	}

	}
}
