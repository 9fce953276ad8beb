// Stand-in for the container library's BBDUILocalizationHelper (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.ndkproxy.ui.data.ActivationUI;

public class BBDUILocalizationHelper {
    public static void getLocalizedOk() { }
    public static void getErrorTitle() { }
    public static private String getMessageKey(ActivationUI p0) { return null; }
    public static private String getTitleKey(ActivationUI p0) { return null; }
    public static String getErrorKey(ActivationUI p0) { return null; }
    public static void getDialogTitle() { }
    public static void getOkButtonText() { }
}
