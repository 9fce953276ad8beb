// Stand-in for the container library's IccManager (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.icc.ActivationListener;
import com.solmetro.gt.icc.AuthDelegationListener;
import com.solmetro.gt.icc.CsrListener;
import com.solmetro.gt.icc.IccRequestListener;

public class IccManager {
    public void sendActivationRequest(String p0, String p1, String p2, String p3, String p4, String p5) { }
    public void setActivationListener(ActivationListener p0) { }
    public void sendCsrRequest(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7) { }
    public void setCsrListener(CsrListener p0) { }
    public void setAuthDelegationListener(AuthDelegationListener p0) { }
    public static IccManager getInstance() { return null; }
    public void setRequestListener(IccRequestListener p0) { }
    public static void removeConnection(String p0) { }
    public void setBridgeServiceName(String p0) { }
    public void bringToFront(String p0) { }
}
