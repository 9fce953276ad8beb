// Stand-in for the container library's TraceLog: trace lines to the GD log.
package com.solmetro.gd.trace;

import com.solmetro.gd.ndkproxy.GDLog;

public final class TraceLog {
    public static void trace(String tag, String message) {
        GDLog.DBGPRINTF(16, tag + " " + message);
    }
}
