// Stand-in for the container library's IccManager (the native ICC transport between container apps). No other
// container app is reachable here: requests fail as the transport would, listeners are kept.
package com.solmetro.gt.ndkproxy.icc;

import android.os.Bundle;

import com.solmetro.gt.icc.IccException;
import com.solmetro.gt.icc.IccOptionConverter;

import com.solmetro.gt.icc.ActivationListener;
import com.solmetro.gt.icc.AuthDelegationListener;
import com.solmetro.gt.icc.CsrListener;
import com.solmetro.gt.icc.IccRequestListener;

public class IccManager {
    public void sendActivationRequest(String activationRequest, String userID, String password, String keySizeInBits, String requestType, String activationId) { }
    public void setActivationListener(ActivationListener listener) { }
    public void sendCsrRequest(String csrRequest, String signCertID, String issuerDN, String subjectDN, String authCertThumbPrint, String userPassword, String oldCsrRequest, String alias) { }
    public void setCsrListener(CsrListener listener) { }
    public void setAuthDelegationListener(AuthDelegationListener listener) { }
    private static final IccManager INSTANCE = new IccManager();

    public static IccManager getInstance() { return INSTANCE; }
    public void setRequestListener(IccRequestListener listener) { }
    public static void removeConnection(String p0) { }
    public void setBridgeServiceName(String bridgeServiceName) { }
    public void bringToFront(String packageName) { }
    public String sendRequest(String action, String category, String mimeType, String data, Bundle extras,
            String[] componentNames, IccOptionConverter.ForegroundOptionMapper options) {
        throw new IccException(IccException.IccExceptionKind.SERVICES_GENERAL);
    }

    /** Told of the outcome of a re-authentication this app asked another app for. */
    public interface ReauthClientListener {
        void onReauthResponse(String token, int resultCode, int reauthType);
    }

    /** Told of the outcome of an authentication delegated to another app. */
    public interface AuthDelegationClientListener {
        void onAuthDelegationResponse(byte[] authKey, String fromApp, boolean success, int errorCode, String errorMessage);
    }

    private ReauthClientListener reauthClientListener;
    private AuthDelegationClientListener authDelegationClientListener;

    public void setReauthClientListener(ReauthClientListener listener) { reauthClientListener = listener; }

    public ReauthClientListener getReauthClientListener() { return reauthClientListener; }

    public void setAuthDelegationClientListener(AuthDelegationClientListener listener) { authDelegationClientListener = listener; }

    public AuthDelegationClientListener getAuthDelegationClientListener() { return authDelegationClientListener; }
}
