// Stand-in for the container library's GDAuthManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

public class GDAuthManager {
    private static final GDAuthManager INSTANCE = new GDAuthManager();

    public static GDAuthManager getInstance() { return INSTANCE; }
    public static Object isAuthenticated() { return null; }
    public static boolean passwordChangedRecently() { return false; }
    public boolean isChangePasswordAllowed() { return false; }
    public boolean isAuthorized() { return false; }
}
