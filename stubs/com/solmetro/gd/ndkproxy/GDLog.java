// Stand-in for the secure-container platform's native log bridge: writes to android.util.Log. The launcher finds
// DBGPRINTF(int, String) by reflection; levels 12 debug, 13 warn, 14 info, 16 verbose, anything else error.
package com.solmetro.gd.ndkproxy;

import android.util.Log;

public final class GDLog {

    private GDLog() {}

    public static void DBGPRINTF(int level, String message) {
        int priority = level == 12 ? Log.DEBUG : level == 13 ? Log.WARN : level == 14 ? Log.INFO : level == 16 ? Log.VERBOSE : Log.ERROR;
        Log.println(priority, "GD", message);
    }

    public static void DBGPRINTF(int level, String message, Object detail) {
        DBGPRINTF(level, message + " " + detail);
    }

    public static void log(int level, String message) {
        DBGPRINTF(level, message);
    }

    public static void log(int level, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        DBGPRINTF(level, sb.toString());
    }

    public static void logTagged(int level, String tag, String... parts) {
        log(level, tag + " " + String.join("", parts));
    }
}
