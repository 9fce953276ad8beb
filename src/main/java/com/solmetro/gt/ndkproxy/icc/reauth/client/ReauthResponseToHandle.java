/*
 * Handles a reauthentication response from another app. An error code is passed straight to the
 * reauth listener. Otherwise the code completes the Diffie-Hellman exchange with the sender's
 * public key, decrypts the secure package and reads the reauth result from the JSON inside it. If
 * that JSON also carries an auth key, the auth delegation listener is told of success and the
 * sender's connection is removed before the reauth listener gets the token, result code and type.
 */
package com.solmetro.gt.ndkproxy.icc.reauth.client;

import android.util.Base64;

import com.solmetro.gt.icc.IccProtocol;
import com.solmetro.gt.icc.IccVersion;
import com.solmetro.gt.ndkproxy.icc.GTContainerCrypto;
import com.solmetro.gt.ndkproxy.icc.ICCCoreProtocolHelpers;
import com.solmetro.gt.ndkproxy.icc.IccManager;
import com.solmetro.gt.ndkproxy.icc.reauth.ReauthRequestBaseCommand;
import com.solmetro.gt.ndkproxy.icc.reauth.ReauthRespParams;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.Map;

import org.json.JSONObject;

public class ReauthResponseToHandle extends ReauthRequestBaseCommand {
	/**
	 * Result code given to the reauth listener when the response cannot be processed here: no key
	 * container, an unreadable payload or a null token.
	 */
	private static final int ErrorUnknown = 8;

    private String fromApp;

	public ReauthResponseToHandle(IccManager iccManager, String fromApp, Map<String, Object> params) {
	    super(iccManager, params);
        this.fromApp = fromApp;
	}

    public void process(String authSessionID, IccVersion applicationIccVersion) {
        ReauthRespParams paramsAuth = new ReauthRespParams(params);
        // With no reauth listener there is nobody to report to, so the response is dropped before
        // any decryption work.
        if (iccManager.getReauthClientListener() == null)
            return;
    	
    	//If error code is present then reauth failed
    	if(paramsAuth.errorCode != null) {
            GTLog.DBGPRINTF(12, "Reauth", "processReauthResp() - " + fromApp + " failed with code:" + paramsAuth.errorCode);

            // The listener receives the sender's error code unchanged, with an empty token and a
            // type of 0.
            iccManager.getReauthClientListener().onReauthResponse("", paramsAuth.errorCode, 0);

            //Notify Client about Authorization Delegation failure
            Boolean isAuthFailed = (paramsAuth.authError != null && paramsAuth.authError);
            if(isAuthFailed && iccManager.getReauthClientListener() != null)
            {           	
            	iccManager.getAuthDelegationClientListener().onAuthDelegationResponse(null, fromApp, false, paramsAuth.errorCode, paramsAuth.errorMessage);
            }
            return;
        }

    	// The key container is looked up by the sending app's identifier, so it must have been
    	// stored under the same fromApp value.
    	GTContainerCrypto containerCrypto = _dhContainerStore.get(fromApp);
        if (containerCrypto == null) {
            GTLog.DBGPRINTF(12, "Reauth", "processReauthResp() - no DH container\n");
            iccManager.getReauthClientListener().onReauthResponse("", ErrorUnknown, 0);
            return;
        }

        // The remote public key must be set before getDerivedKey, because the shared key is
        // derived from it together with the container's own private key.
        ICCCoreProtocolHelpers.setRemotePublicDHKey(containerCrypto, paramsAuth.clientPublic);
        byte[] transferKey = containerCrypto.getDerivedKey();

        byte[] fullExt = containerCrypto.decryptDataUsingDerivedKey(paramsAuth.securePackage, transferKey);

        // Parse Reauth data
        String token = null;
        int resultCode = 0;
        int reauthType = 0;
        // All three fields are required. If any one is missing or has the wrong type, an exception
        // is thrown and the whole response is reported as ErrorUnknown instead of partially.
        try {
            String reauthJSON = new String(fullExt);
            JSONObject obj = new JSONObject(reauthJSON);
            token = obj.getString("reAuthToken");
            resultCode = obj.getInt("reAuthResultCode");
            reauthType = obj.getInt("reAuthTypeCode");

        } catch (Exception e) {
            GTLog.DBGPRINTF(12, "Reauth", "extractReauthData(): exception extracting reauth data: " + e.getMessage() + '\n');
            iccManager.getReauthClientListener().onReauthResponse("", ErrorUnknown, 0);
            return;
        }
        
        // Parse Authentication key
        byte[] authKey = null;      
        // The same decrypted bytes are parsed again for the optional authKey. If it is absent or
        // is not valid Base64, only the reauth result already read is reported and no delegation
        // callback fires.
        try {
            String authKeyJSON = new String(fullExt);
              
            JSONObject obj = new JSONObject(authKeyJSON);
            authKey = Base64.decode(obj.getString("authKey").getBytes(), Base64.DEFAULT);
                        
        } catch (Exception e) {
        	GTLog.DBGPRINTF(12, "Reauth", "extractReauthData(): exception extracting auth key: " + e.getMessage() + '\n');
        	iccManager.getReauthClientListener().onReauthResponse(token, resultCode, reauthType);
            return;
        }

        if(authKey != null)
        {
        	GTLog.DBGPRINTF(16, "Reauth", "processReauthResp(): Extracted auth key successfully\n");

            if (IccProtocol.doesIccVersionSupportServices(applicationIccVersion))
            {
                    // Removes the service class name and the one separator character before it,
                    // e.g. fromApp "app.one:com.solmetro.gd.service.GDIccService" gives "app.one".
                    String serviceBundleID = fromApp.substring(0, (fromApp.indexOf("com.solmetro.gd.service.GDIccService") - 1));

                    // The delegation result is attributed to authSessionID when it equals the
                    // derived bundle ID, and to the derived bundle ID otherwise.
                    if (authSessionID != null && authSessionID.equals(serviceBundleID))
                    {
                        iccManager.getAuthDelegationClientListener().onAuthDelegationResponse(authKey, authSessionID, true, 0, null);
                        IccManager.removeConnection(authSessionID);
                    }
                    else
                    {
                        iccManager.getAuthDelegationClientListener().onAuthDelegationResponse(authKey, serviceBundleID, true, 0, null);
                        IccManager.removeConnection(serviceBundleID);
                    }
            }
            else
            {
                // ICC versions without service support identify the sender by fromApp as it
                // stands.
                iccManager.getAuthDelegationClientListener().onAuthDelegationResponse(authKey, fromApp, true, 0, null);
                IccManager.removeConnection(fromApp);
            }
        }

        if (token != null) {
            GTLog.DBGPRINTF(16, "Reauth", "processReauthResp(): Extracted data successfully\n");

            // The reauth listener is notified after any delegation callback, so delegation
            // consumers receive the auth key first.
            iccManager.getReauthClientListener().onReauthResponse(token, resultCode, reauthType);

        } else {
            iccManager.getReauthClientListener().onReauthResponse("", ErrorUnknown, 0);
        }
    }
}
