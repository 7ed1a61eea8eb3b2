/*
 * Replacement for SQLCipher's key hook (SQLCipher's native library does not load on the JVM):
 * the callbacks a database gives around applying its key.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook
{
	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
