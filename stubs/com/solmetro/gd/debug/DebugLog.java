// Stand-in for the container library's DebugLog: debug and error lines of the MTD collectors, to the GD log.
package com.solmetro.gd.debug;

import com.solmetro.gd.ndkproxy.GDLog;

public final class DebugLog {
    public static void debug(String tag, String message, Throwable error) {
        GDLog.DBGPRINTF(16, tag + " " + message, error);
    }

    public static void debugMessage(String message, Throwable error) {
        GDLog.DBGPRINTF(16, message, error);
    }

    public static void error(String tag, String message, Throwable error) {
        GDLog.DBGPRINTF(12, tag + " " + message, error);
    }
}
