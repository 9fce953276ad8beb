// Stand-in for the container library's GDAuthManager: the container's sign-in state. The platform stand-in
// authorizes at once, so the user counts as authenticated; there is no container password to change.
package com.solmetro.gd.ndkproxy.enterprise;

public final class GDAuthManager {
    private static final GDAuthManager INSTANCE = new GDAuthManager();

    public static GDAuthManager getInstance() {
        return INSTANCE;
    }

    public static boolean isAuthenticated() {
        return true;
    }

    public static boolean passwordChangedRecently() {
        return false;
    }

    public boolean isChangePasswordAllowed() {
        return false;
    }

    public boolean isAuthorized() {
        return true;
    }
}
