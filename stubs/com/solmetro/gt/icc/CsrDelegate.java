// Stand-in for the container library's CsrDelegate (its real code is not part of this app).
package com.solmetro.gt.icc;

import com.solmetro.gd.ndkproxy.icc.ActivationDelegationProvider;

public class CsrDelegate {
    public void setListener(ActivationDelegationProvider p0) { }
    public void sendCsrResponse(String p0, int p1, String p2) { }
}
