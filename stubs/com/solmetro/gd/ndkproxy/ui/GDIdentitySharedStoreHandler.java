// Stand-in for the container library's GDIdentitySharedStoreHandler (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

public class GDIdentitySharedStoreHandler {
    public static GDIdentitySharedStoreHandler getInstance() { return null; }
    public void unregisterCallback() { }
}
