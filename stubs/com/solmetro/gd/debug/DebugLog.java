// Stand-in for the container library's DebugLog (its real code is not part of this app).
package com.solmetro.gd.debug;

import com.solmetro.gd.error.GDError;

public class DebugLog {
    public static void debug(String p0, String p1, Throwable p2) { }
    public static void error(String p0, String p1, Exception p2) { }
    public static void debugMessage(String p0, Throwable p1) { }
    public static void error(String p0, String p1, Throwable p2) { }
    public static void error(String p0, String p1, GDError p2) { }
}
