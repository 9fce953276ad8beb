// Stand-in for the container library's GDClient (its real code is not part of this app).
package com.solmetro.gd.client;

public class GDClient {
    private static final GDClient INSTANCE = new GDClient();

    public static GDClient getInstance() { return INSTANCE; }
    public boolean isBrandingEnabled() { return false; }
    public void getAppLogo() { }
    public void getBrandColor() { }
    public String getDeviceWipeText() { return null; }
    public String getRemoteLockText() { return null; }
    public Object getClientHandler() { return null; }
}
