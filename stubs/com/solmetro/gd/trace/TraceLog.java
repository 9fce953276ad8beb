// Stand-in for the container library's TraceLog (its real code is not part of this app).
package com.solmetro.gd.trace;

public class TraceLog {
    public static void trace(String p0, String p1) { }
}
