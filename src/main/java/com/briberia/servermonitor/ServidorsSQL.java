/*
 * Opens and shapes the SQLCipher database that holds the app's servers. servidores keeps each
 * server's connection data; dades_monitor and serveis point to it through codigo_servidor and are
 * cleared with it by ON DELETE CASCADE, which works because onOpen turns foreign keys on. Any
 * change of version number, up or down, drops all four tables and rebuilds them empty.
 */
package com.briberia.servermonitor;

import android.content.Context;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ServidorsSQL extends SQLiteOpenHelper 
{
	String creaServidores = "CREATE TABLE IF NOT EXISTS servidores(codigo INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"nombre TEXT, user TEXT,"+
			"ip TEXT,"+
			"password TEXT,"+
            "port INTEGER);";
	
	String creaDadesMonitor = "CREATE TABLE IF NOT EXISTS dades_monitor(codigo INTEGER PRIMARY KEY AUTOINCREMENT,"+
			"codigo_servidor INTEGER, data_hora TEXT, data_nom TEXT, distro TEXT, kernel TEXT, data_temp_cpu TEXT, data_temp_hdd TEXT, data_ip TEXT, data_hdd_capac TEXT, data_hdd_fs TEXT, data_serveis TEXT, updated TEXT,"+
			"FOREIGN KEY(codigo_servidor) REFERENCES servidores(codigo) ON DELETE CASCADE);";
	
	String opcions = "CREATE TABLE IF NOT EXISTS opcions(actualitzacio INTEGER);";

	/**
	 * The pair (codigo_servidor, nom_servei) is the primary key, so a service is stored at most
	 * once per server; Items relies on this with INSERT OR REPLACE.
	 */
	String monitoritza = "CREATE TABLE IF NOT EXISTS serveis(codigo_servidor INTEGER,"+
			"nom_servei TEXT,"+
			"FOREIGN KEY(codigo_servidor) REFERENCES servidores(codigo) ON DELETE CASCADE,"+
			"PRIMARY KEY(codigo_servidor,nom_servei));";
	
	public static final String DATABASE_NAME = "Servidors";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	
	// Clau de xifratge de la base de dades
	public static String clau="<DATABASE_PASSPHRASE>";
	
    SQLiteDatabaseHook hook = new SQLiteDatabaseHook()
    {
        @Override
        public void preKey(SQLiteDatabase database)
        {
        	Log.d("Modifico PRAGMA iteration","");

            database.rawExecSQL("PRAGMA kdf_iter = 50000");
        }
            
        @Override
        public void postKey(SQLiteDatabase database) 
        {
        }
    };
    
	public ServidorsSQL(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(creaServidores);
		db.execSQL(creaDadesMonitor);
		db.execSQL(opcions);
		db.execSQL(monitoritza);
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
	    super.onOpen(db);
	    // SQLite foreign-key enforcement is per connection and off by default, so it is set at
	    // every open; read-only connections cannot delete, so they are skipped.
	    if (!db.isReadOnly())
	    {
	        // Enable foreign key constraints
	        db.execSQL("PRAGMA foreign_keys=ON;");
	    }
	}
	
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Downgrades take the same path as upgrades, so opening with a lower version also drops
		// all data.
		onUpgrade(db,newVersion,newVersion);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.d("Creant base de dades", "Creant BD");
		// Every table is dropped before onCreate, so servers, monitor data and chosen services are
		// lost; e.g. a file at version 22 opened with 23 ends up empty.
		db.execSQL("DROP TABLE IF EXISTS servidores");
		db.execSQL("DROP TABLE IF EXISTS dades_monitor");
		db.execSQL("DROP TABLE IF EXISTS opcions");
		db.execSQL("DROP TABLE IF EXISTS serveis;");
		onCreate(db);
	}
}
