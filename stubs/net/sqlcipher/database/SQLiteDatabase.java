/*
 * Replacement for SQLCipher's SQLiteDatabase (SQLCipher's native library does not load on the
 * JVM): each call is handed on to Android's own android.database.sqlite database, which is not
 * encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase
{
	public interface CursorFactory
	{
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db)
	{
		this.db = db;
	}

	/** Android's SQLite needs no native library of its own. */
	public static void loadLibs(Context context)
	{
	}

	public void execSQL(String sql)
	{
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs)
	{
		db.execSQL(sql, bindArgs);
	}

	public void rawExecSQL(String sql)
	{
		db.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs)
	{
		return db.rawQuery(sql, selectionArgs);
	}

	public boolean isReadOnly()
	{
		return db.isReadOnly();
	}

	public void close()
	{
		db.close();
	}
}
