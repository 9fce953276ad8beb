// Stand-in for the container library's GDEActivationManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;


public class GDEActivationManager extends RuntimeException {
    private static final GDEActivationManager INSTANCE = new GDEActivationManager();

    public static GDEActivationManager getInstance() { return INSTANCE; }
    public String getActivationInfo() { return null; }
    public Object getApplicationGroups() { return null; }
    public void addToBlacklist(String appID) { }
    public void setAccessKeyOnly(boolean accessKeyOnly) { }
    public void setProcessingActDelegation(boolean processing) { }
    public boolean startActivationUnlock(com.solmetro.gd.ui.UnlockListener p0, String p1, String p2, boolean p3, boolean p4) { return false; }
    public boolean isProcessingActDelegation() { return false; }
    public void resumePendingActivation() { }
}
