/*
 * Forwards container policy, session and sub-container prompt calls to the InterDeviceManager
 * instance, which the constructor obtains once. The session listener and the policy listener can
 * each be set once; each is stored here and then handed straight to that manager. The remaining
 * methods pass their arguments through unchanged, and some of them log the call first.
 */
package com.solmetro.gd.csr;

import com.solmetro.gt.ndkproxy.util.GTLog;

public class ContainerPolicyDelegate implements com.solmetro.gt.icc.ContainerPolicyService
{
    private static final String tag = "kki";

    com.solmetro.gt.icc.PolicyListener policyListener;
    com.solmetro.gt.icc.SessionListener sessionListener;
    private com.solmetro.gt.interdevice_icc.InterDeviceManager interDeviceManager;

    public ContainerPolicyDelegate( )
    {
        // The instance is captured once here, and every later call goes to it.
        this.interDeviceManager = com.solmetro.gt.interdevice_icc.InterDeviceManager.getInstance();
    }

    @Override
    public final void setSessionListener( com.solmetro.gt.icc.SessionListener sessionListener) throws com.solmetro.gt.icc.IccListenerException
    {
        // Only the first non-null session listener is accepted. Later calls throw before anything
        // reaches the manager.
        if( this.sessionListener != null )
        {
            throw new com.solmetro.gt.icc.IccListenerException();
        }

        this.sessionListener = sessionListener;
        this.interDeviceManager.setSessionListener(this.sessionListener);
    }

    @Override
    public final void setPolicyListener(com.solmetro.gt.icc.PolicyListener policyListener) throws com.solmetro.gt.icc.IccListenerException
    {
        // The same single-registration rule applies to the policy listener, tracked separately
        // from the session listener.
        if( this.policyListener != null )
        {
            throw new com.solmetro.gt.icc.IccListenerException();
        }

        this.policyListener = policyListener;
        this.interDeviceManager.setPolicyListener(this.policyListener);
    }

    @Override
    public final void promptUserStartSubContainerAuth(String appId, String sessionId)
    {
        GTLog.log( 16, tag,  "promptUserStartSubContainerAuth appName ()=" + appId + "PromptMessage = " + sessionId + "\n" );

        // Both identifiers are passed on in the order they were received.
        this.interDeviceManager.promptUserStartSubContainerAuth(appId, sessionId);
    }

    @Override
    public final void sendUpdatePolicy(String requestId, String updateData)
    {
        GTLog.log( 16, tag, "sendUpdatePolicy to specific device\n" );
        this.interDeviceManager.sendUpdatePolicy(requestId , updateData);
    }

    @Override
    public final void onContainerAuthorized()
    {
    	GTLog.log( 16, tag, "onContainerAuthorized ()\n" );
    	this.interDeviceManager.onContainerAuthorized();
    }

    @Override
    public final void registerRequestListener(String serviceName, com.solmetro.gt.interdevice_icc.InterDeviceService.RequestListener requestListener)
    {
        // This class does no single-registration check here, so each call is passed through as
        // given.
        this.interDeviceManager.registerRequestListener( serviceName, requestListener );
    }
}
