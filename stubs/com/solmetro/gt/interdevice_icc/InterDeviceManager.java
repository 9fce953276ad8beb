// Stand-in for the container library's InterDeviceManager (its real code is not part of this app).
package com.solmetro.gt.interdevice_icc;

import com.solmetro.gt.icc.IccRequestListener;
import com.solmetro.gt.icc.PolicyListener;
import com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener;
import com.solmetro.gt.icc.SessionListener;

public class InterDeviceManager {
    private static final InterDeviceManager INSTANCE = new InterDeviceManager();

    public static InterDeviceManager getInstance() { return INSTANCE; }
    public void registerRequestListener(String p0, RequestListener p1) { }
    public void setRequestListener(IccRequestListener p0) { }
    public void setSessionListener(SessionListener p0) { }
    public void setPolicyListener(PolicyListener p0) { }
    public void promptUserStartSubContainerAuth(String p0, String p1) { }
    public void sendUpdatePolicy(String p0, String p1) { }
    public void onContainerAuthorized() { }
}
