/*
 * Keeps a single auth delegation listener and passes it to the ICC manager, whichever of the two
 * is set first. This class queues nothing, and none of its methods are synchronized.
 */
package com.solmetro.gd.csr;

import com.solmetro.gt.ndkproxy.util.GTLog;

final class AuthDelegationServer implements com.solmetro.gt.icc.AuthDelegationService
{
    private static final String tag = "mxs";

    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager;
    com.solmetro.gt.icc.AuthDelegationListener authServer;

    public AuthDelegationServer()
    {
        GTLog.log(16, tag, "AuthDelegationServerImpl() IN\n");

        GTLog.log(16, tag, "AuthDelegationServerImpl() OUT\n");
    }

    @Override
    public final void setAuthDelegationListener(com.solmetro.gt.icc.AuthDelegationListener listener)
        throws com.solmetro.gt.icc.IccListenerException
    {
        // Once a listener is stored, any further registration throws.
        if( authServer != null )
        {
            throw new com.solmetro.gt.icc.IccListenerException();
        }

        authServer = listener;

        if( iccManager != null )
        {
            // If the manager throws IccListenerException here, it is not caught, so it reaches the
            // caller after the listener has already been stored locally.
            iccManager.setAuthDelegationListener( authServer );
        }

    }

    /**
     * Sets the ICC manager and hands it the current listener.
     */
    public final void setIccManager(com.solmetro.gt.ndkproxy.icc.IccManager iccManager)
    {
        GTLog.log( 16, tag,  "setIccManager(" + iccManager + ") IN\n" );

        this.iccManager = iccManager;

        try
        {
            // Passes the listener stored so far, which is null if none was registered. A rejection
            // here is only logged.
            this.iccManager.setAuthDelegationListener( authServer );
        }
        catch( com.solmetro.gt.icc.IccListenerException ex )
        {
            GTLog.log( 12, tag, "setIccManager() exception " + ex.getMessage() + "\n" );
        }

        GTLog.log( 16, tag, "setIccManager() OUT\n" );
    }
}
