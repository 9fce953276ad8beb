// Stand-in for the container library's GDEProvisionManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

public class GDEProvisionManager {
    public static GDEProvisionManager getInstance() { return null; }
}
