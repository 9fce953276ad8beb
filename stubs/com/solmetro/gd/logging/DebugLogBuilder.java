// Stand-in for the container library's DebugLogBuilder (its real code is not part of this app).
package com.solmetro.gd.logging;

public class DebugLogBuilder {
    public static void log(StringBuilder p0, String p1, String p2, int p3) { }
}
