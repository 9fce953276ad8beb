// Stand-in for the container library's GDEPasswordChanger (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

public class GDEPasswordChanger {
    public static GDEPasswordChanger getInstance() { return null; }
    public static void getRetryTime() { }
    public static boolean getPasswordType() { return false; }
}
