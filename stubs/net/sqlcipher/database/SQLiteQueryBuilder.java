// Stand-in for the encrypted SQLite library, whose native cipher library cannot load on this JVM: the query builder, on
// android.database.sqlite.SQLiteQueryBuilder.
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public void setDistinct(boolean distinct) {
        builder.setDistinct(distinct);
    }

    public void appendWhere(CharSequence inWhere) {
        builder.appendWhere(inWhere);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        return builder.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit);
    }
}
