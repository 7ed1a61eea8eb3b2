/*
 * Replacement for SQLCipher's SQLiteOpenHelper (SQLCipher's native library does not load on the
 * JVM): it opens the named database through Android's own SQLiteOpenHelper, taking the passphrase
 * without encrypting, and hands the create, upgrade and open callbacks on to the subclass.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper
{
	private final android.database.sqlite.SQLiteOpenHelper helper;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version)
		{
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db)
			{
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
			{
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
			}

			@Override
			public void onOpen(android.database.sqlite.SQLiteDatabase db)
			{
				SQLiteOpenHelper.this.onOpen(new SQLiteDatabase(db));
			}
		};
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password)
	{
		return new SQLiteDatabase(helper.getWritableDatabase());
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db)
	{
	}
}
