// Stand-in for the container library's ErrorDetailFormatter (its real code is not part of this app).
package com.solmetro.gd.errordetail;

public class ErrorDetailFormatter {
    public static void format(int p0, String p1, boolean p2) { }
    public void withText(String p0) { }
}
