// Stand-in for the container library's GDEProvisionManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

import com.solmetro.gd.messages.ProvisionMsg;

public class GDEProvisionManager {
    private static final GDEProvisionManager INSTANCE = new GDEProvisionManager();

    public static GDEProvisionManager getInstance() { return INSTANCE; }
    public void startProvisioning(ProvisionMsg p0) { }
    public void provision(String p0, String p1, String p2) { }
    public boolean startProvision(long p0, String p1, String p2) { return false; }
}
