/*
 * Holds activation requests until an ICC manager is supplied, then forwards them to it.
 * sendActivationRequest calls the manager directly when one is set; otherwise it appends the
 * call's arguments to a FIFO queue. setIccManager stores the manager, gives it the stored
 * activation listener and drains the queue in arrival order. sendActivationRequest,
 * setActivationListener and setIccManager are all synchronized on the instance, so no request can
 * be queued while the queue is being drained. The listener can be registered once, either before
 * or after the manager arrives.
 */
package com.solmetro.gd.csr;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

public final class ActivationDelegationClient implements com.solmetro.gt.icc.ActivationDelegationService
{
    private static final String tag = "hkk";

    /**
     * This stays null until setIccManager runs. It decides whether a request is sent now or
     * queued.
     */
    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager = null;
    /**
     * Once a non-null listener is stored here, a second setActivationListener call throws.
     */
    private com.solmetro.gt.icc.ActivationListener listener = null;

    /**
     * Keeps one call's six arguments as they were given, so the request can be replayed later with
     * the same values.
     */
    private final class QueuedActivationRequest
    {
        public String activationRequest;
        public String userID;
        public String password;
        public String keySizeInBits;
        public String requestType;
        public String activationId;

        public QueuedActivationRequest( String activationRequest, String userID, String password, String keySizeInBits, String requestType, String activationId )
        {
            this.activationRequest = activationRequest;
            this.userID = userID;
            this.password = password;
            this.keySizeInBits = keySizeInBits;
            this.requestType = requestType;
            this.activationId = activationId;
        }
    }

    /**
     * This queue is only filled while iccManager is null, and setIccManager empties it.
     */
    private LinkedList<QueuedActivationRequest> pendingRequests;

    public ActivationDelegationClient()
    {
        GTLog.log(16, tag, "ActivationDelegationClientImpl() IN\n" );
        pendingRequests = new LinkedList<QueuedActivationRequest>();
        GTLog.log(16, tag, "ActivationDelegationClientImpl() OUT\n" );
    }

    @Override
    public final synchronized void sendActivationRequest(String activationRequest, String userID, String password, String keySizeInBits, String requestType, String activationId)
            throws com.solmetro.gt.icc.IccException
    {
        GTLog.log( 16, tag,  "sendActivationRequest( " + activationRequest + " ) IN\n" );

        // Example: requests A and B made before setIccManager are queued. setIccManager later
        // sends A and then B. Any request made after that goes straight to the manager.
        if( this.iccManager != null )
        {
            GTLog.log( 16, tag, " sendActivationRequest() processing right away\n" );
            try
            {
                this.iccManager.sendActivationRequest(activationRequest, userID, password, keySizeInBits, requestType, activationId);
            }
            catch(com.solmetro.gt.icc.IccException ex)
            {
                GTLog.log( 12, tag, " sendActivationRequest() GTServicesException:\n" );

                com.solmetro.gd.protocol.ExceptionReporter.report( ex );

                // The failure is reported and then rethrown, so the caller still sees it. Queued
                // requests have no caller waiting, so setIccManager reports their failures to the
                // listener instead.
                throw ex;
            }
        }
        else
        {
            GTLog.log( 16, tag, " sendActivationRequest() saving for later processing\n" );
            pendingRequests.add( new QueuedActivationRequest(activationRequest, userID, password, keySizeInBits, requestType, activationId) );
        }
        GTLog.log( 16, tag, "sendActivationRequest() OUT\n" );
    }

    @Override
    public final synchronized void setActivationListener(com.solmetro.gt.icc.ActivationListener listener) throws com.solmetro.gt.icc.IccListenerException
    {
        GTLog.log( 16, tag,  "setListener(" + listener + ")\n" );

        // Replacement is refused. After a non-null listener is stored, any further call throws,
        // even one with the same listener.
        if( this.listener != null )
        {
            throw new com.solmetro.gt.icc.IccListenerException();
        }

        this.listener = listener;

        // If no manager is present yet, setIccManager passes this listener on when the manager
        // arrives.
        if( this.iccManager != null )
        {
            try
            {
                this.iccManager.setActivationListener( listener );
            }
            catch ( com.solmetro.gt.icc.IccListenerException ex )
            {
                // If the manager rejects the listener, the rejection is only logged. The local
                // field stays set, so a later call still throws.
                GTLog.log( 12, tag, "setListener setIccManager() exception " + ex.getMessage() + "\n" );
            }
        }
    }

    /**
     * Sets the ICC manager and sends the requests queued before it was set.
     */
    public final synchronized void setIccManager(com.solmetro.gt.ndkproxy.icc.IccManager iccManager)
    {
        GTLog.log(16, tag,  "setIccManager(" + iccManager + ") IN\n" );
        // This is assigned first because the listener hand-off and the queue drain below both use
        // this.iccManager.
        this.iccManager = iccManager;

        try
        {
            // This passes the listener stored so far, which is null if setActivationListener has
            // not run yet.
            this.iccManager.setActivationListener( this.listener );
        }
        catch ( com.solmetro.gt.icc.IccListenerException ex )
        {
            GTLog.log( 12, tag, " setIccManager() exception " + ex.getMessage() + "\n" );
        }

        // remove() takes entries from the head, so requests are sent in the order they were
        // queued. Each entry is removed before it is sent, so a request that fails is dropped and
        // not retried.
        while( !this.pendingRequests.isEmpty() )
        {
            QueuedActivationRequest req = this.pendingRequests.remove();
            GTLog.log( 16, tag, " setIccManager() processing queued act req: " + req.activationRequest + "\n" );
            try
            {
                this.iccManager.sendActivationRequest(req.activationRequest, req.userID, req.password, req.keySizeInBits, req.requestType, req.activationId);
            }
            catch(com.solmetro.gt.icc.IccException ex)
            {
                GTLog.log( 12, tag, "setIccManager() Exception: " + ex.getMessage() + "\n" );

                // A failed queued request goes to the listener, when one is set, instead of being
                // thrown. This lets the loop carry on with the remaining requests.
                if( this.listener != null )
                    this.listener.onActivationResponse( 0, null, null, req.activationRequest, req.activationRequest, false );
            }
        }

        GTLog.log( 16, tag, "setIccManager() OUT\n" );
    }
}
