// Stand-in for the container library's DebugLogWriter: writes a line made of three parts at a level to the GD log.
package com.solmetro.gd.debug;

import com.solmetro.gd.ndkproxy.GDLog;

public final class DebugLogWriter {
    public static void log(String head, String value, String tail, int level) {
        GDLog.DBGPRINTF(level, head + value + tail);
    }
}
