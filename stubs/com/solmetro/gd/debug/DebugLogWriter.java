// Stand-in for the container library's DebugLogWriter (its real code is not part of this app).
package com.solmetro.gd.debug;

public class DebugLogWriter {
    public static void log(String p0, String p1, String p2, int p3) { }
}
