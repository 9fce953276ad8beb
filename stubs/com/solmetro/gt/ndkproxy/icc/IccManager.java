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
    public void sendActivationRequest(String p0, String p1, String p2, String p3, String p4, String p5) { }
    public void setActivationListener(ActivationListener p0) { }
    public void sendCsrRequest(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7) { }
    public void setCsrListener(CsrListener p0) { }
    public void setAuthDelegationListener(AuthDelegationListener p0) { }
    private static final IccManager INSTANCE = new IccManager();

    public static IccManager getInstance() { return INSTANCE; }
    public void setRequestListener(IccRequestListener p0) { }
    public static void removeConnection(String p0) { }
    public void setBridgeServiceName(String p0) { }
    public void bringToFront(String p0) { }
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
