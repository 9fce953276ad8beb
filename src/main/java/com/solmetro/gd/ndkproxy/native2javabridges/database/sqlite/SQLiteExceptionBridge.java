/*
 * A package-private final SQLiteException whose three constructors pass an optional message and
 * cause straight to the superclass.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.database.sqlite;

import com.solmetro.gd.database.sqlite.SQLiteException;

final class SQLiteExceptionBridge extends SQLiteException {

    public SQLiteExceptionBridge() {
    }

    public SQLiteExceptionBridge(String msg) {
        super(msg);
    }

    public SQLiteExceptionBridge(String msg, Throwable e) {
        super(msg, e);
    }

}
