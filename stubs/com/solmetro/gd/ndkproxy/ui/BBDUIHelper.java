// Stand-in for the container library's BBDUIHelper: the native side of a container screen, found by its handle.
// That native side is not part of this app: screens have no native texts or actions, and the buttons' native
// handlers have nothing to do.
package com.solmetro.gd.ndkproxy.ui;

public final class BBDUIHelper {
    public static String getTitle(long handle) {
        return "";
    }

    public static String getMessage(long handle) {
        return "";
    }

    public static String getDetailText(long handle) {
        return "";
    }

    public static boolean isActionAvailable(long handle) {
        return false;
    }

    public static void onOk(long handle) {
    }

    public static void onCancel(long handle) {
    }

    public static void onBottomButton(long handle) {
    }

    public static void cancel(long handle) {
    }
}
