// Stand-in for the container library's ActivationDelegate (its real code is not part of this app).
package com.solmetro.gt.icc;

import com.solmetro.gd.ndkproxy.icc.ActivationDelegationProvider;

public class ActivationDelegate {
    public void setListener(ActivationDelegationProvider p0) { }
    public void sendActivationResponse(String p0, int p1, String p2, String p3) { }
}
