package com.solmetro.gd.database.sqlite;

import android.database.Cursor;

/**
 * A driver for SQLite Cursors.
 */
public interface SQLiteCursorDriver {

    /**
     * Executes a SQL SELECT query.
     * 
     * @return the cursor.
     */
    public Cursor query(SQLiteDatabase.CursorFactory factory, String[] bindArgs);

    /**
     * Called by a cursor when it is deactivated.
     */
    public void cursorDeactivated();

    /**
     * Called by a cursor when it is requeried.
     */
    public void cursorRequeried(Cursor cursor);

    /**
     * Called by a cursor when it is closed.
     */
    public void cursorClosed();

    /**
     * Sets the bind arguments of the query.
     */
    public void setBindArguments(String[] bindArgs);
}
