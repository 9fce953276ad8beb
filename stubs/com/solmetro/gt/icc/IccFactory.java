// Stand-in for the container library's IccFactory (its real code is not part of this app).
package com.solmetro.gt.icc;

import com.solmetro.gd.ndkproxy.icc.ActivationDelegationProvider;

public class IccFactory {
    public static IccFactory getInstance(ActivationDelegationProvider p0) { return null; }
    public Object getActivationDelegate() { return null; }
    public Object getCsrDelegate() { return null; }
}
