// Stand-in for the container library's GDIdentitySharedStoreHandler (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class GDIdentitySharedStoreHandler {
    private static final GDIdentitySharedStoreHandler INSTANCE = new GDIdentitySharedStoreHandler();

    public static GDIdentitySharedStoreHandler getInstance() { return INSTANCE; }
    public void unregisterCallback() { }
}
