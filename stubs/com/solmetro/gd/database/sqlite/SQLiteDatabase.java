// Stand-in for the container library's secure SQLiteDatabase: only its CursorFactory type is named in this app
// (by the library's SQLiteCursorDriver); the app's own SQL goes through net.sqlcipher.
package com.solmetro.gd.database.sqlite;

public final class SQLiteDatabase {
    private SQLiteDatabase() {
    }

    /** Makes the cursor of a query. */
    public interface CursorFactory {
    }
}
