/*
 * Holds certificate signing requests until an ICC manager is supplied. sendCsrRequest forwards a
 * request at once when the manager is set; otherwise it stores the call's eight arguments in a
 * FIFO queue. setIccManager stores the manager, gives it the CSR listener and sends the queued
 * requests in arrival order. A failure on a direct send is reported and rethrown to the caller,
 * while a failure on a queued send goes to the listener's onCsrRequestFailed. setCsrListener can
 * succeed once, and it forwards the listener straight away if the manager is already present.
 */
package com.solmetro.gd.csr;

import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.LinkedList;

public class CertificateSigningRequestClient implements com.solmetro.gt.icc.CsrService
{
    private static final String tag = "oqpzd";

    /**
     * This stays null until setIccManager runs, and it decides between a direct send and queuing.
     */
    private com.solmetro.gt.ndkproxy.icc.IccManager iccManager = null;
    private com.solmetro.gt.icc.CsrListener listener = null;


    /**
     * Keeps the arguments of one sendCsrRequest call so the request can be replayed later with the
     * same values.
     */
    private final class QueuedCsrRequest
    {
        public QueuedCsrRequest( String csrRequest, String signCertID, String issuerDN, String subjectDN, String authCertThumbPrint, String userPassword,  String oldCsrRequest, String alias )
        {
            this.csrRequest = csrRequest;
            this.signCertID = signCertID;
            this.issuerDN = issuerDN;
            this.subjectDN = subjectDN;
            this.authCertThumbPrint = authCertThumbPrint;
            this.userPassword = userPassword;
            this.oldCsrRequest = oldCsrRequest;
            this.alias = alias;
        }

        public String csrRequest;
        public String signCertID;
        public String issuerDN;
        public String subjectDN;
        public String authCertThumbPrint;
        public String userPassword;
        public String oldCsrRequest;
        public String alias;
    }

    /**
     * This queue is only filled while iccManager is null, and setIccManager empties it.
     */
    private LinkedList<QueuedCsrRequest> pendingRequests;

    public CertificateSigningRequestClient()
    {
        GTLog.log(16, tag, "CertificateSigningRequestClientImpl IN\n" );
        pendingRequests = new LinkedList<QueuedCsrRequest>();
        GTLog.log(16, tag, "CertificateSigningRequestClientImpl OUT\n" );
    }

    @Override
    public final synchronized void sendCsrRequest(String csrRequest, String signCertID,
            String issuerDN, String subjectDN, String authCertThumbPrint, String userPassword, String oldCsrRequest, String alias)
            throws com.solmetro.gt.icc.IccException
    {
        GTLog.log( 16, tag,  "sendCSRRequest( " + csrRequest + " ) IN\n" );

        // Example: requests R1 and R2 made before setIccManager are queued. Once the manager is
        // set, R1 is sent and then R2.
        if( this.iccManager != null )
        {
            GTLog.log( 16, tag, " sendCSRRequest() processing right away\n" );
            try
            {
                this.iccManager.sendCsrRequest(csrRequest, signCertID, issuerDN, subjectDN, authCertThumbPrint, userPassword, oldCsrRequest, alias);
            }
            catch(com.solmetro.gt.icc.IccException ex)
            {
                GTLog.log( 12, tag, " sendCSRRequest() GTServicesException:\n" );

                // The exception is reported and then rethrown, so the caller still receives the
                // failure.
                com.solmetro.gd.protocol.ExceptionReporter.report( ex );

                throw ex;
            }
        }
        else
        {
            GTLog.log( 16, tag, " sendCSRRequest() saving for later processing\n" );
            pendingRequests.add( new QueuedCsrRequest(csrRequest, signCertID, issuerDN, subjectDN, authCertThumbPrint, userPassword, oldCsrRequest, alias));
        }
        GTLog.log( 16, tag, "sendCSRRequest() OUT\n" );
    }

    @Override
    public final void setCsrListener(com.solmetro.gt.icc.CsrListener listener) throws com.solmetro.gt.icc.IccListenerException
    {
        GTLog.log( 16, tag,  "setListener(" + listener + ")\n" );

        // Only the first non-null listener is kept. Any later call throws before it reaches the
        // manager.
        if( this.listener != null )
        {
            throw new com.solmetro.gt.icc.IccListenerException();
        }
        this.listener = listener;

        // If no manager is present yet, setIccManager forwards this listener when the manager
        // arrives.
        if( this.iccManager != null )
        {
            try
            {
                this.iccManager.setCsrListener(listener);
            }
            catch ( com.solmetro.gt.icc.IccListenerException ex )
            {
                // A rejection by the manager is only logged, and the local field stays set.
                GTLog.log( 12, tag, "setListener setIccManager() exception " + ex.getMessage() + "\n" );
            }
        }
    }

    /**
     * Sets the ICC manager and sends the requests queued before it was set.
     */
    public final synchronized void setIccManager(com.solmetro.gt.ndkproxy.icc.IccManager iccManager)
    {
        GTLog.log( 16, tag,  "setIccManager(" + iccManager + ") IN\n" );
        // This is assigned first because the listener hand-off and the queue drain below both use
        // this.iccManager.
        this.iccManager = iccManager;

        try
        {
            // This passes the current listener, which is null if setCsrListener has not run yet.
            this.iccManager.setCsrListener(listener);
        }
        catch ( com.solmetro.gt.icc.IccListenerException ex )
        {
            GTLog.log( 12, tag, " setIccManager() exception " + ex.getMessage() + "\n" );
        }

        // Entries are removed from the head, so they are sent in the order they were queued. Each
        // one is removed before it is sent, so a failed request is dropped and not retried.
        while( !this.pendingRequests.isEmpty() )
        {
            QueuedCsrRequest req = this.pendingRequests.remove();
            GTLog.log( 16, tag, " setIccManager() processing queued CSR req: " + req.csrRequest + "\n" );
            try
            {
                this.iccManager.sendCsrRequest(req.csrRequest, req.signCertID, req.issuerDN, req.subjectDN, req.authCertThumbPrint, req.userPassword, req.oldCsrRequest, req.alias);
            }
            catch(com.solmetro.gt.icc.IccException ex)
            {
                GTLog.log( 12, tag, "setIccManager() Exception: " + ex.getMessage() + "\n" );
                // The listener receives the failed request's string. With no listener set, the
                // failure is only logged, and the loop carries on with the rest of the queue.
                if( this.listener != null )
                    this.listener.onCsrRequestFailed( req.csrRequest );
            }
        }
        GTLog.log( 16, tag, "setIccManager() OUT\n" );
    }

}
