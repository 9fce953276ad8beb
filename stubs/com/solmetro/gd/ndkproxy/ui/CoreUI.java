// Stand-in for the container library's CoreUI (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class CoreUI {
    public static void closeUI(long handle) { }
    public static void request3rdPartyKeyboardBlockUI() { }
    public static void close3rdPartyKeyboardBlockUI() { }
    public static void closeSigningCertificateUI() { }
    public static void requestMDMBlockedUI() { }
    public static void closeRetrievingAccessKeyUI() { }
    public static void closeActivationUnlockUI() { }
    public static void closeMDMBlockedUI() { }
}
