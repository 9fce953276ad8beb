// Stand-in for the container library's BBDUIHelper (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class BBDUIHelper {
    public static Object getTitle(long p0) { return null; }
    public static Object getMessage(long p0) { return null; }
    public static Object isActionAvailable(long p0) { return null; }
    public static void onOk(long p0) { }
    public static void onCancel(long p0) { }
    public static void onBottomButton(long p0) { }
    public static Object getDetailText(long p0) { return null; }
    public static void cancel(long p0) { }
}
