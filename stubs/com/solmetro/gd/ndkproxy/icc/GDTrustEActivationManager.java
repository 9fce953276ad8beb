// Stand-in for the container library's GDTrustEActivationManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.icc;

public class GDTrustEActivationManager {
    private static final GDTrustEActivationManager INSTANCE = new GDTrustEActivationManager();

    public static GDTrustEActivationManager getInstance() { return INSTANCE; }
    public void setActivationDelegationUnlockListener(ActivationDelegationProvider.PendingActivation p0) { }
    public void setActivationInfo(String p0, String p1, String p2, String p3) { }
    public void initiateTrustedActivation() { }
}
