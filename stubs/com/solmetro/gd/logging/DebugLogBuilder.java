// Stand-in for the container library's DebugLogBuilder: writes a built-up log line at a level to the GD log.
package com.solmetro.gd.logging;

import com.solmetro.gd.ndkproxy.GDLog;

public final class DebugLogBuilder {
    public static void log(StringBuilder line, String value, String tail, int level) {
        GDLog.DBGPRINTF(level, line.append(value).append(tail).toString());
    }
}
