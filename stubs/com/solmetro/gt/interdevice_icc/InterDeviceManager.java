// Stand-in for the container library's InterDeviceManager (its real code is not part of this app).
package com.solmetro.gt.interdevice_icc;

import com.solmetro.gt.icc.IccRequestListener;
import com.solmetro.gt.icc.PolicyListener;
import com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener;
import com.solmetro.gt.icc.SessionListener;

public class InterDeviceManager {
    private static final InterDeviceManager INSTANCE = new InterDeviceManager();

    public static InterDeviceManager getInstance() { return INSTANCE; }
    public void registerRequestListener(String serviceName, RequestListener requestListener) { }
    public void setRequestListener(IccRequestListener listener) { }
    public void setSessionListener(SessionListener listener) { }
    public void setPolicyListener(PolicyListener listener) { }
    public void promptUserStartSubContainerAuth(String appId, String sessionId) { }
    public void sendUpdatePolicy(String requestId, String updateData) { }
    public void onContainerAuthorized() { }
}
