/*
 * Handles activation and CSR requests that another app sends through the ICC delegates. An
 * incoming request is first checked against container state: isUnlockingTUP2, provisioning,
 * password type, auth delegation, MDM block and policy block. It is then either rejected with an
 * error code, dropped, or stored as a PendingActivation and handed to a trusted or normal unlock.
 * Once unlocked, the PendingActivation's allowActivation or allowCsr decides whether to start,
 * defer or close, and a start calls a native send. Results reach onRequestActivationInfo and
 * onRequestCSR, which reply over ICC through the report and send methods and clear the stored
 * request. The two pending requests, mdmBlocked and GDEActivationManager's processing-delegation
 * flag are shared across all these paths.
 */
package com.solmetro.gd.ndkproxy.icc;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solmetro.gd.GDAppResultCode;
import com.solmetro.gd.client.ClientState;
import com.solmetro.gd.ndkproxy.GDActivitySupport;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.GDStartupController;
import com.solmetro.gd.ndkproxy.enterprise.GDAuthManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEActivationManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordChanger;
import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.GDBlock;
import com.solmetro.gd.ndkproxy.ui.GDLibraryUI;
import com.solmetro.gd.tgu.ActivationMonitor;
import com.solmetro.gd.ui.UnlockListener;
import com.solmetro.gd.ui.dialogs.DialogManager;
import com.solmetro.gd.ui_control.UiControlManager;
import com.solmetro.gd.utils.LocalizedStrings;
import com.solmetro.gd.utils.ResultCodeUtils;
import com.solmetro.gt.icc.ActivationDelegate;
import com.solmetro.gt.icc.ActivationEventListener;
import com.solmetro.gt.icc.ActivationListener;
import com.solmetro.gt.icc.CsrDelegate;
import com.solmetro.gt.icc.IccException;
import com.solmetro.gt.icc.IccFactory;
import com.solmetro.gt.icc.IccListenerException;
import com.solmetro.gt.icc.UiEvent;
import com.solmetro.gt.icc.UiEventHandler;

public class ActivationDelegationProvider implements ActivationListener,
		ActivationEventListener, UiEventHandler {

	// ActivationDelegationListener >-------------------------------------------
	private final ActivationDelegate activationListener;
	// -------------------------------------------< ActivationDelegationListener
	// CsrDelegationListener >--------------------------------------------------
	private final CsrDelegate csrListener;
	// --------------------------------------------< CsrDelegationListener

	private static ActivationDelegationProvider instance = null;
	private static final String logTag = ActivationDelegationProvider.class.getSimpleName();

	/**
	 * Request currently being handled for activation, or null. Each accepted request replaces it;
	 * sendActivationResponseDetailed and enterBackground2 set it back to null.
	 */
	private PendingActivation activationRequest = null;
	/**
	 * Request currently being handled for CSR, or null. It is cleared by sendActivationResponse
	 * once that method gets past the send, and by enterBackground2.
	 */
	private PendingActivation csrRequest = null;
	
	/**
	 * Set again on each accepted request to whether an MDM block was active when it arrived.
	 * PendingActivation reads it to decide whether to close the MDM-blocked UI, and clears it once
	 * a request starts.
	 */
	private boolean mdmBlocked;

	/**
	 * Gets both delegates from IccFactory and registers this object with each. A registration
	 * failure is only logged, so construction still finishes with both fields set.
	 */
	public ActivationDelegationProvider() {

		// ActivationDelegationListener >---------------------------------------
		activationListener = IccFactory.getInstance(this).getActivationDelegate();

		try {
			activationListener.setListener(this);

		} catch (IccListenerException e) {
			GDLog.log(12, "Activation Delegation Provider - listener error: " + e.toString() + "\n");
		}
		// ---------------------------------------< ActivationDelegationListener
		// CsrDelegationProvider >----------------------------------------------
		csrListener = IccFactory.getInstance(this).getCsrDelegate();
		
		try {
			csrListener.setListener(this);

		} catch (IccListenerException e) {
			GDLog.log(12, "CSR Delegation Provider" + " - listener error: " + e.toString() + "\n");
		}
		// ----------------------------------------------< CsrDelegationProvider
	}

	/**
	 * Synchronized so that concurrent first calls create a single shared instance.
	 */
	public static synchronized ActivationDelegationProvider getInstance() {
		if (instance == null)
			instance = new ActivationDelegationProvider();
		return instance;
	}
	
	private final String keyApp = "app";
	private final String keyAppId = "appId";
	private final String keyAppName = "appName";
	private final String keyAppVersion = "appVersion";
	private final String keyAppAddress = "appAddress";
	private final String keyNonce = "nonce";
	
	// ActivationDelegationListener implementation >----------------------------

	@Override
	public final boolean onReceiveActivationRequest2(final String app, final String appId,
			final String appName, final String appVersion, final String appAddress,
			final String nonce){

        // Checks run in order, and the first matching rule wins. If isUnlockingTUP2 is true the
        // code is 506, even when the container is also unprovisioned. Otherwise an unprovisioned
        // container, password type 1 or delegated auth gives 503. Every return path yields true.
        GDLog.logTagged(16, logTag, new String[]{"onReceiveActivationRequest(" + app + ") IN\n"});

		// This check only logs; it never changes the outcome.
		if (!DialogManager.getInstance().isCurrentDialogNonCritical()) {
			GDLog.log(16, "Current dialog is critical");
		}
		
		// 200 means no rejection so far; any other value set below is reported, and handling
		// stops.
		int errorCode = 200;

		final boolean isTUP2 = GDActivitySupport.isUnlockingTUP2();
		
		if (isTUP2) {
			GDLog.logTagged(16, logTag, new String[]{"onReceiveActivationRequest: Container is remote locked\n"});
			errorCode = 506;
		}
		else {
			if ( !GDActivitySupport.isProvisioned() || GDEPasswordChanger.getPasswordType() == 1) {
				GDLog.logTagged(16, logTag, new String[]{"onReceiveActivationRequest: Container is not provisioned"});
				errorCode = 503;
			} 
			else {
				final boolean isDelegatingAuth1 = GDActivitySupport.isDelegatingAuth();
				
				if (isDelegatingAuth1) {
					GDLog.logTagged(16, logTag, new String[]{"onReceiveActivationRequest: Container is delegating auth to another app\n"});
					errorCode = 503;
				}
			}
		}

		if (errorCode != 200) {
			// Because 503 and 506 are neither 200 nor 401, reportActivationError sends nothing
			// right away. It shows an OK dialog only when the app version is entitled, and the
			// response goes out when the user taps it.
			reportActivationError(app, errorCode, "", "");
			
			return true;
		}
		
		// An active MDM block lets the request continue and is recorded in mdmBlocked. A non-MDM
		// policy block drops the request and sends no response at all.
		mdmBlocked = false;

		if (GDBlock.isMDMBlockActive()) {
			mdmBlocked = true;
			GDLog.logTagged(14, logTag, new String[]{"onReceiveActivationRequest closed for MDM"});
		} else if (GDActivitySupport.isCurrentlyBlockedByPolicy()) {
			GDLog.logTagged(14, logTag, new String[]{"onReceiveActivationRequest blocked by policy not MDM"});
			return true;
		}
		
		// Set before the request is stored, so onRequestActivationInfo accepts results for it.
		GDEActivationManager.getInstance().setProcessingActDelegation(true);
		// An activation request has no certificate or user value, so both are empty strings; the
		// nonce also becomes the token.
		activationRequest = new PendingActivation(app, appId, appVersion, appAddress, "", "", nonce);

		// In trusted mode the request is given to GDTrustEActivationManager as its unlock
		// listener, and the method returns before the OUT log. Otherwise the normal unlock is
		// started with the CSR flag false, and a false return is reported as 500.
		if (ClientState.getInstance().isTrustedAuthEnabled()) {
			GDTrustEActivationManager trustedManager = GDTrustEActivationManager.getInstance();
			trustedManager.setActivationDelegationUnlockListener(activationRequest);
			trustedManager.setActivationInfo(appId, appAddress, appName, appVersion);
			trustedManager.initiateTrustedActivation();
			return true;
		}
		else {
			if (!GDEActivationManager.getInstance().startActivationUnlock(activationRequest, app, appName, mdmBlocked, false)) {
				reportActivationError(app, 500, "", "");
			}
		}
        
        GDLog.logTagged(16, logTag, new String[]{"onReceiveActivationRequest(" + app + ") OUT\n"});
        
        return true;
    }
	
	@Override
	public final boolean onReceiveCertificateSigningRequest2(final String app, final String appId,
			final String appName, final String appVersion, final String appAddress,
			final String certificate, final String unp, final String nonce){

        // Uses the same gate as activation requests, with three differences. An isUnlockingTUP2
        // container returns without reporting any error, all rejections use 503, and the stored
        // request keeps the certificate and unp values. Every return path yields true.
        GDLog.logTagged(16, logTag, new String[]{"onReceiveCertificateSigningRequest(" + app + ") IN\n"});

		final boolean isTUP2 = GDActivitySupport.isUnlockingTUP2();
		
		if (isTUP2) {
			GDLog.logTagged(16, logTag, new String[]{"onReceiveCertificateSigningRequest: Container is remote locked\n"});
			
			return true;
		}

		boolean isReject = false;

		if ( !GDActivitySupport.isProvisioned() || GDEPasswordChanger.getPasswordType() == 1) {
			GDLog.logTagged(16, logTag, new String[]{"onReceiveCertificateSigningRequest: Container is not provisioned"});
			isReject = true;
		} 
		else {
			final boolean isDelegatingAuth1 = GDActivitySupport.isDelegatingAuth();
			if (isDelegatingAuth1) {
				GDLog.logTagged(16, logTag, new String[]{"onReceiveCertificateSigningRequest: Container is delegating auth to another app\n"});
				isReject = true;
			}
		}

		if (isReject) {
			reportActivationError(app, 503, "", "");
			return true;
		}

        // Same MDM and policy rule as for activation: MDM continues with the flag set, while a
        // plain policy block drops the request silently.
        mdmBlocked = false;
        if (GDBlock.isMDMBlockActive())
        {
            mdmBlocked = true;
            GDLog.logTagged(14, logTag, new String[]{"onReceiveCertificateSigningRequest closed for MDM"});
        }
        else if (GDActivitySupport.isCurrentlyBlockedByPolicy())
        {
        	GDLog.logTagged(14, logTag, new String[]{"onReceiveCertificateSigningRequest blocked by policy not MDM"});
            return true;
        }
		
		GDEActivationManager.getInstance().setProcessingActDelegation(true);
		// The token is set from the nonce, and the certificate and unp are kept for
		// sendCsrRequest.
		csrRequest = new PendingActivation(app, appId, appVersion, appAddress, certificate, unp, nonce);

		if (ClientState.getInstance().isTrustedAuthEnabled()) {
			GDTrustEActivationManager trustedManager = GDTrustEActivationManager.getInstance();
			trustedManager.setActivationDelegationUnlockListener(csrRequest);
			trustedManager.setActivationInfo(appId, appAddress, appName, appVersion);
			trustedManager.initiateTrustedActivation();
			return true;
		}
		else {
			// The final true selects the CSR variant of the unlock.
			if (!GDEActivationManager.getInstance().startActivationUnlock(csrRequest, app, appName, mdmBlocked, true)) {
				reportActivationError(app, 500, "", "");
			}
		}
        
        GDLog.logTagged(16, logTag, new String[]{"onReceiveCertificateSigningRequest(" + app + ") OUT\n"});
        
        return true;
    }


	@Override
    public final void handleUiEvent(UiEvent guiEvent) {
		// Passes ICC UI events on unchanged to UiControlManager.
		UiControlManager.getInstance().handleUiEvent(guiEvent);
	}
	
	// ---------------------------------------------< ActivationDelegationListener implementation

    // API calls >--------------------------------------------------------------

    public final void allowActivation() {
        // Does nothing when no activation is pending, for example after a response was sent or
        // enterBackground2 cleared the request.
        if (activationRequest != null)
        {
            activationRequest.allowActivation();
        }
    }

    public final void allowCertificateSigning() {
        if (csrRequest != null)
        {
        	csrRequest.allowCsr();
        }
    }

    public final void cancelActivation() {
        // Leads to code 401, which reportActivationError sends at once without a dialog.
        if (activationRequest != null)
        {
            activationRequest.cancelActivation();
        }
    }

    public final void cancelCertificateSigning() {
        // Leads to code 401 through reportActivationErrorDetail, so the CSR response is sent at
        // once.
        if (csrRequest != null)
        {
        	csrRequest.abortCsr();
        }
    }

    // ------------------------------------------------------------< API calls

    private void reportActivationError(final String app, final int errorCode, final String keyalias, final String password) {
        // Codes 200 and 401 are sent straight away. Other codes are sent only from a dialog
        // button, and only when the app version is entitled; otherwise nothing is sent and
        // activationRequest stays set. Example: 503 with an entitled version shows a dialog, and
        // tapping OK sends 503 and clears the request.
        if (errorCode == 200 ||
            errorCode == 401) {    	
        	sendActivationResponseDetailed(app, errorCode, keyalias, password);
        } else if (GDLibraryUI.getInstance().isAppVersionEntitled()) {
        	// 502: offer a retry of the activation
        	if (errorCode == 502) {
        		// The OK-labelled button ends the exchange by sending the 502 error.
        		final DialogInterface.OnClickListener clickCancelBtnListener = new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        		    	sendActivationResponseDetailed(app, errorCode, keyalias, password);
        			}
        		};

        		// Retry sends no response; it runs allowActivation again on the stored request,
        		// which therefore stays open.
        		final DialogInterface.OnClickListener clickRetryBtnListener = new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        				activationRequest.allowActivation();
        			}
        		};
        		
        		DialogManager.getInstance().showDialog(
    	    			BBDUILocalizationHelper.getDialogTitle(),
    	    			ResultCodeUtils.getErrorMessage(errorCode),
    	    			BBDUILocalizationHelper.getOkButtonText(),
    	    			clickCancelBtnListener,
    	    			LocalizedStrings.getLocalizedString("Retry"),
    	    			clickRetryBtnListener);
        	} else {
        		final DialogInterface.OnClickListener clickOkBtnListener = new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        		    	sendActivationResponseDetailed(app, errorCode, keyalias, password);
        			}
        		};
        		
        		// The first button label is null and both buttons share one listener, so whichever
        		// button fires sends the same error response.
        		DialogManager.getInstance().showDialog(
        				BBDUILocalizationHelper.getDialogTitle(),
        				ResultCodeUtils.getErrorMessage(errorCode),
            	    	null,
            	    	clickOkBtnListener,
            	    	BBDUILocalizationHelper.getOkButtonText(),
            	    	clickOkBtnListener);    		    	
        		DialogManager.getInstance().updateDialog();
        	}        
        }
    }

    private void reportActivationErrorDetail(final String app, final int errorCode, final String errorDetail) {
        // Works like reportActivationError but for CSR. errorDetail travels to
        // sendActivationResponse as the cert argument, and Retry calls allowCsr on csrRequest.
        // Codes 200 and 401 are sent at once; other codes are sent only through the dialog when
        // the app version is entitled.
        if (errorCode == 200 ||
                errorCode == 401) {    	
        	sendActivationResponse(app, errorCode, errorDetail);
        } else if (GDLibraryUI.getInstance().isAppVersionEntitled()) {
        	// 502: offer a retry of the certificate signing
        	if (errorCode == 502) {
        		final DialogInterface.OnClickListener clickCancelBtnListener = new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        		    	sendActivationResponse(app, errorCode, errorDetail);
        			}
        		};

        		final DialogInterface.OnClickListener clickRetryBtnListener = new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        				csrRequest.allowCsr();
        			}
        		};
        		
        		DialogManager.getInstance().showDialog(
    	    			BBDUILocalizationHelper.getDialogTitle(),
    	    			ResultCodeUtils.getErrorMessage(errorCode),
    	    			BBDUILocalizationHelper.getOkButtonText(),
    	    			clickCancelBtnListener,
    	    			LocalizedStrings.getLocalizedString("Retry"),
    	    			clickRetryBtnListener);
        	} else {
        		final DialogInterface.OnClickListener clickOkBtnListener = new DialogInterface.OnClickListener() {
        			@Override
        			public final void onClick(DialogInterface dialog, int which) {
        		    	sendActivationResponse(app, errorCode, errorDetail);
        			}
        		};
        		
        		DialogManager.getInstance().showDialog(
        				BBDUILocalizationHelper.getDialogTitle(),
        				ResultCodeUtils.getErrorMessage(errorCode),
            	    	null,
            	    	clickOkBtnListener,
            	    	BBDUILocalizationHelper.getOkButtonText(),
            	    	clickOkBtnListener);    		    	
        	}        
        }
    }

    private void sendActivationResponse(String requestingApp, int error, String cert) {
		try {
            // Cleared first, so later onRequestActivationInfo calls are ignored and
            // enterBackground2 returns early.
            GDEActivationManager.getInstance().setProcessingActDelegation(false);
            
            // The signing UI is closed and the app event triggered only when a CSR had actually
            // started and the code is not 401.
            if (error != 401 && csrRequest != null && csrRequest.isActivationStarted()) {
                CoreUI.closeSigningCertificateUI();
                GDStartupController.getInstance().triggerAppEvent(GDAppResultCode.GDErrorNone, false);
            }
            
            // Read before sending, so the MDM-blocked UI can be requested after csrRequest is
            // cleared.
            boolean isMDMBlock = GDBlock.isMDMBlockActive();
            
            // 404: no response is sent
            if (error != 404) {
            	if (error != 200) {
            		GDLog.logTagged(12, logTag, new String[]{"sendActivationResponse with Error = " + error +"\n"});
            	}
            	
            	// For a successful CSR this cert argument is the csr text from onRequestCSR, for
            	// example code 200 with the signed data.
            	csrListener.sendCsrResponse(requestingApp, error, cert);
            }
            
            // Cleared even when 404 skipped the send. If sendCsrResponse throws IccException, this
            // line and the MDM UI request are skipped.
            csrRequest = null;
            
            if (isMDMBlock) {
            	CoreUI.requestMDMBlockedUI();
            }
            
		} catch (IccException e) {
			GDLog.logTagged(12, logTag, new String[]{"sendActivationResponse2 - error: " + e.toString() + "\n"});
		}
    }

    private void sendActivationResponseDetailed(String requestingApp, int error, String keyalias, String password) {
		try {
			// For a started activation the retrieving-access-key UI is closed on every code, but
			// the app event is triggered only when the code is not 401.
			GDEActivationManager.getInstance().setProcessingActDelegation(false);
            if (activationRequest != null && activationRequest.isActivationStarted()) {
                CoreUI.closeRetrievingAccessKeyUI();
                if (error != 401) {
                    GDStartupController.getInstance().triggerAppEvent(GDAppResultCode.GDErrorNone, false);
                }
            }
			
            boolean isMDMBlock = GDBlock.isMDMBlockActive();
            
			// 404: no response is sent
			if (error != 404) {
	            if (error != 200) {
	            	GDLog.logTagged(12, logTag, new String[]{"sendActivationResponse with Error = " + error +"\n"});
	            }
	            activationListener.sendActivationResponse(requestingApp, error, keyalias, password);
			}

			// Cleared whether or not a response was sent. An IccException from the send skips this
			// line and the MDM UI request.
			activationRequest = null;
            
            if (isMDMBlock) {
            	CoreUI.requestMDMBlockedUI();
            }
            
		} catch (IccException e) {
			GDLog.logTagged(12, logTag, new String[]{"sendActivationResponse2 - error: " + e.toString() + "\n"});
		}
    }

    public void onRequestActivationInfo(int errorCode, String keyalias, String password) {

        // Ignores the result unless a delegation is being processed, and also when a policy or
        // local block is active without MDM. isUnlockingTUP2 turns any incoming code into 506.
        // Reaching the report requires activationRequest to be set.
        GDLog.logTagged(16, logTag, new String[]{"onRequestActivationInfo()\n"});

        if (!GDEActivationManager.getInstance().isProcessingActDelegation()) {
        		return;
        }

        if (GDActivitySupport.isCurrentlyBlockedByPolicyOrLocally() && !GDBlock.isMDMBlockActive()) {
                return;
        }
        	
	        boolean isTUP2 = GDActivitySupport.isUnlockingTUP2();
			
	        if (isTUP2) {
				GDLog.logTagged(16, logTag, new String[]{"onReceiveActivationRequest: Container is remote locked\n"});
				errorCode = 506;
			}
        	
        // Example: code 200 goes straight to sendActivationResponseDetailed, which sends keyalias
        // and password to the requesting app and clears the request.
        reportActivationError(activationRequest.getRequestingApp(), errorCode, keyalias, password);
    }

    public void onRequestCSR(int errorCode, String csr, String mdmData) {

        // Unlike onRequestActivationInfo, this does not check the processing flag or
        // isUnlockingTUP2, and it tests only the policy block.
        GDLog.logTagged(16, logTag, new String[]{"onRequestCSR()\n"});

		if (GDActivitySupport.isCurrentlyBlockedByPolicy() && !GDBlock.isMDMBlockActive()) {
			return;
		}

        // A code of 0 counts as success. For example, 0 with a csr becomes 200 and sends that csr
        // immediately.
        if (errorCode == 0) {
        	errorCode = 200;
        }
        
		// Without a stored CSR request the result is dropped.
		if (csrRequest!=null)
			reportActivationErrorDetail(csrRequest.getRequestingApp(), errorCode, csr);
    }

	public final void enterBackground2() {
        // Acts only while a delegation is processed. It drops both pending requests without
        // sending any response, closes whichever UIs the current state calls for, and clears the
        // processing flag on every path past the first check.
        GDLog.logTagged(16, logTag, new String[]{"enterBackground() IN\n"});
		if (!GDEActivationManager.getInstance().isProcessingActDelegation()) {
       		return;
       	}
        activationRequest = null;
        csrRequest = null;
		// A policy block closes only the retrieving-access-key UI.
		if (GDActivitySupport.isCurrentlyBlockedByPolicy()) {
			GDLog.log(16, "enterBackground() blocked by policy\n");
			GDEActivationManager.getInstance().setProcessingActDelegation(false);
			CoreUI.closeRetrievingAccessKeyUI();
			return;
		}
		// While isUnlockingTUP2 is true, or when user auth is required with trusted auth enabled,
		// no UI is closed here.
		if (!GDActivitySupport.isUnlockingTUP2()) {
			if (GDActivitySupport.isUserAuthRequired()) {
				if (!ClientState.getInstance().isTrustedAuthEnabled()) {
				    CoreUI.closeActivationUnlockUI();
				    CoreUI.closeRetrievingAccessKeyUI();
				}
			}
			else {
				CoreUI.closeRetrievingAccessKeyUI();
				CoreUI.closeSigningCertificateUI();
				CoreUI.closeActivationUnlockUI();
			}
		}
    	GDEActivationManager.getInstance().setProcessingActDelegation(false);
    }

    public void processPendingRequests() {
		// Replays a deferred allowActivation first, then asks GDEActivationManager to resume once
		// authorized; the CSR request gets the same two steps afterwards.
		if (activationRequest != null) {
			activationRequest.resumeIfPending();
		}
        if (activationRequest != null && GDAuthManager.getInstance().isAuthorized()) {
            GDEActivationManager.getInstance().resumePendingActivation();
        }
		if (csrRequest != null) {
			csrRequest.resumeCsrIfPending();
		}
        if (csrRequest != null && GDAuthManager.getInstance().isAuthorized()) {
            GDEActivationManager.getInstance().resumePendingActivation();
        }
	}
	
	
    private native void ndkInit();
    /**
     * Wraps any Exception thrown by ndkInit in one that names this class, keeping the cause.
     */
    public final void initNativePeer()throws Exception {
        try {
            ndkInit();
        }catch(Exception e) {
            throw new Exception("ActivationDelegationProvider: Cannot initialize Native peer", e);
        }
    }

    /**
     * Native sends that allowActivation and allowCsr call when a request starts.
     */
    private native void sendRequestActivationInfo(String appId, String appVersion, String appAddress, String token);
    private native void sendCSRInfo(String requestingApp, String appName, String userName, String certificate, String token,
            String activationToken);
    
    /**
     * Holds one delegated request's data and its deferral state. It is passed as the unlock
     * listener to startActivationUnlock or GDTrustEActivationManager. As an inner class it reads
     * and clears the outer mdmBlocked and calls the outer native sends and report methods.
     */
    final class PendingActivation implements UnlockListener {
        private String requestingApp;	// App
        private String appId;			// appId
        private String appVersion;		// Version
        private String appAddress;		// Address
        private String nonce;			// Nonce
        /**
         * True after an allowActivation call that did not start, whether skipped or closed;
         * resumeIfPending reads it.
         */
        private boolean allowPending;
        /**
         * Set on start and reset on close; the send methods read it to decide which UI to close.
         */
        private boolean activationStarted;
		/**
		 * The CSR counterpart of allowPending, read by resumeCsrIfPending.
		 */
		private boolean csrPending;
		
		private String certificate;
		private String unp;
		private String token;

		public PendingActivation(final String app, final String id,
				final String appV, final String addr, final String cert,
				final String user, final String nonce) {
        	this.requestingApp = app;
			this.appId = id;
			this.appVersion = appV;
			this.appAddress = addr;
			this.nonce = nonce;
			this.activationStarted = false;
			this.allowPending=false;
			this.csrPending = false;
			
			this.certificate = cert;
			this.unp = user;
			// The token is always a copy of the nonce given here.
			this.token = nonce;
		}
        
        public final void resumeIfPending()
        {
        	// Runs allowActivation again only if the last attempt did not start.
        	if (this.allowPending)
        	{
        		this.allowActivation();
        	}        	
        }

        public final void allowActivation() {
        	// After a successful startup, a policy block without MDM closes the request, MDM
        	// starts it, and a locked container skips it. Before startup, MDM starts it, a policy
        	// block closes it, and anything else skips it. Example: startup done, no policy block,
        	// container locked gives skip, so allowPending is true, the processing flag is
        	// cleared, nothing is sent, and processPendingRequests replays it later.
        	GDLog.log(16, "ADProvider allowActivation\n");
			boolean isSkip = false;
			boolean isStartup = false;
			boolean isClosed = false;
            if (GDActivitySupport.isStartupSuccessful()) {
                boolean isPolicyBlocked = GDActivitySupport.isCurrentlyBlockedByPolicy();
                if (isPolicyBlocked) {
                    if (!GDBlock.isMDMBlockActive()) {
                        isClosed = true;
                    } else {
                    	isStartup = true;
                    }
                } else {
                	if (GDActivitySupport.isLocked()) {
                		GDLog.log(16, "ADProvider skip\n");
                    	isSkip = true;
                	} else {
                        isStartup = true;
                	}
                }
            } else {
                if (!GDBlock.isMDMBlockActive()) {
                    if (GDActivitySupport.isCurrentlyBlockedByPolicy()) {
                        isClosed = true;
                    } else {
                    	isSkip = true;
                    }
                } else {
                	// The MDM-blocked UI is closed only when the request did not arrive under an
                	// MDM block.
                	if (!mdmBlocked) {
                		CoreUI.closeMDMBlockedUI();
                	}
                	isStartup = true;
                }
            }

            // Set before branching and cleared on start, so only a request that did not start is replayed by resumeIfPending.
            allowPending = !isStartup;

        	if (isStartup) {
        		activationStarted = true;
                mdmBlocked = false;
                
                ActivationMonitor.onActivationStarted();
                
                // Set again because an earlier skip may have cleared it.
                GDEActivationManager.getInstance().setProcessingActDelegation(true);
                sendActivationRequest();
				return;
        	} else if (isSkip){
        		GDLog.log(16, "ADProvider cache\n");
        		GDEActivationManager.getInstance().setProcessingActDelegation(false);
				return;
			}        


            // Closing nulls the send fields while allowPending stays true. A later replay that
            // reaches start then finds appId null, so sendActivationRequest sends nothing.
            if (isClosed) {
                appId = null;
                appVersion = null;
                appAddress = null;
                nonce = null;
                activationStarted = false;
                GDEActivationManager.getInstance().setProcessingActDelegation(false);
            }
        }

        public final void cancelActivation() {
    		// Code 401 sends the response immediately with empty keyalias and password, and the
    		// stored request is cleared.
    		GDEActivationManager.getInstance().setProcessingActDelegation(false);
        	reportActivationError(requestingApp, 401, "", "");
        }

        private void sendActivationRequest() {
        	// The null check skips the native call for a request that a close emptied.
        	if (this.appId != null) {
        		sendRequestActivationInfo(this.appId, this.appVersion, this.appAddress,
                    this.nonce);
        	}
        }

        private void sendCsrRequest() {
        	// Like sendActivationRequest, this sends nothing once a close has nulled appId.
        	if (this.appId != null) {
        		sendCSRInfo(this.requestingApp, this.appVersion, this.appAddress,
                    this.certificate, this.unp, this.token);
				// token is nonce
        	}
        }

        public final String getRequestingApp() {
            return requestingApp;
        }

        public final boolean isActivationStarted() {
            return activationStarted;
        }

        public final void resumeCsrIfPending() {
        	// Runs allowCsr again only if the last attempt did not start.
        	if (this.csrPending) {
        		this.allowCsr();
        	}
        }

		public final void allowCsr() {
            // Unlike allowActivation, after a successful startup this does not check isLocked: it
            // starts unless a policy block without MDM closes it. A skip leaves the processing
            // flag as it is, and a start does not set it.
            boolean isSkip = false;
            boolean isStartup = false;
            boolean isClosed = false;
            
            if (GDActivitySupport.isStartupSuccessful()) {
            	final boolean isPolicyBlocked = GDActivitySupport.isCurrentlyBlockedByPolicy();
                if (isPolicyBlocked && !GDBlock.isMDMBlockActive()) {
                    isClosed = true;
                } else {
                    isStartup = true;
                }
            } 
            else {
                if (!GDBlock.isMDMBlockActive()) {
                    if (GDActivitySupport.isCurrentlyBlockedByPolicy()) {
                        isClosed = true;
                    } 
                    else {
                    	isSkip = true;
                    }
                } 
                else {
                	if (!mdmBlocked) {
                		CoreUI.closeMDMBlockedUI();
                	}
                	isStartup = true;
                }
            }

            // Set before branching and cleared on start, so resumeCsrIfPending replays only a CSR that did not start.
            csrPending = !isStartup;

        	if (isStartup) {
        		activationStarted = true;
                mdmBlocked = false;
                
                ActivationMonitor.onActivationStarted();
                
                sendCsrRequest();
				return;
        	} 
        	else if (isSkip) {
				return;
			}        

            if (isClosed) {
                appId = null;
                appVersion = null;
                appAddress = null;
                nonce = null;
                activationStarted = false;
        		GDEActivationManager.getInstance().setProcessingActDelegation(false);
            }
		}
		
		public final void abortCsr() {
	    	// Code 401 makes reportActivationErrorDetail send the CSR response at once with an
	    	// empty detail.
	    	reportActivationErrorDetail(requestingApp, 401, "");
		}
		
		// UnlockListener implementation >------------------------------------------------------

		@Override
		public final Bundle toBundle() {

			// Writes eight string entries. Fields that a close set to null are stored as null
			// values.
			final Bundle bundle = new Bundle();

			bundle.putString("BUNDLE_KEY_REQ_APP", this.requestingApp);
			bundle.putString("BUNDLE_KEY_APP_ID", this.appId);
			bundle.putString("BUNDLE_KEY_APP_VERSION", this.appVersion);
			bundle.putString("BUNDLE_KEY_APP_ADDRESS", this.appAddress);
			bundle.putString("BUNDLE_KEY_NONCE", this.nonce);
			
			bundle.putString("BUNDLE_KEY_UNP", this.unp);
			bundle.putString("BUNDLE_KEY_TOKEN", this.token);
			bundle.putString("BUNDLE_KEY_CERTIFICATE", this.certificate);

			return bundle;
		}

		// ------------------------------------------------------< UnlockListener implementation
	}
}
