// Stand-in for the encrypted SQLite library, whose native cipher library cannot load on this JVM: its SQL error.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
}
