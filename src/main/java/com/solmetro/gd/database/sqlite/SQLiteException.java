package com.solmetro.gd.database.sqlite;

import com.solmetro.gd.database.SQLException;

/**
 * An exception that indicates that there was an error with SQLite.
 */
public class SQLiteException extends SQLException {
    /**
     * Extends this package's own SQLException, so it stays unchecked and one catch of SQLException
     * also covers it.
     */
    private static final long serialVersionUID = 8046790972602852283L;
    
    /**
     * {@hide}
     */
    public SQLiteException() {}
    
    /**
     * {@hide}
     */
    public SQLiteException(String error) {
        super(error);
    }

    /**
     * {@hide}
     */
    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
