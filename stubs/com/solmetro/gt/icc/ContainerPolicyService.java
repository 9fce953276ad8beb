// Stand-in for the container library's ContainerPolicyService (its real code is not part of this app).
package com.solmetro.gt.icc;

import com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener;

public interface ContainerPolicyService {
    void setSessionListener(com.solmetro.gt.icc.SessionListener sessionListener) throws com.solmetro.gt.icc.IccListenerException;
    void setPolicyListener(com.solmetro.gt.icc.PolicyListener policyListener) throws com.solmetro.gt.icc.IccListenerException;
    void promptUserStartSubContainerAuth(String appId, String sessionId);
    void sendUpdatePolicy(String requestId, String updateData);
    void onContainerAuthorized();
    void registerRequestListener(String serviceName, com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener requestListener);
}
