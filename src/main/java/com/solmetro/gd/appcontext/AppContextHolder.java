/*
 * Keeps a single process-wide Context, creating the holder lazily in getInstance; initContext
 * stores only the first non-null Context it gets, so getContext returns null until then.
 */
package com.solmetro.gd.appcontext;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("StaticFieldLeak")
public final class AppContextHolder {

    private static AppContextHolder instance;
    private Context context = null;

    private AppContextHolder() {
    }

    final public static AppContextHolder getInstance() {
        if (instance == null) {
            instance = new AppContextHolder();
        }
        return instance;
    }

    /**
     * Later calls are ignored once a Context is stored, but a null argument leaves the slot open
     * for a later call.
     */
    public final void initContext(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    public final Context getContext() {
        return this.context;
    }
}
