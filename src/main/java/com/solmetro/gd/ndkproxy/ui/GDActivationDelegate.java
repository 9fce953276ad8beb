/*
 * Passes a client activation request to native code. The delegate app ID and nonce are unpacked
 * from the ActivationMsg and handed to the private native overload.
 */
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.messages.ActivationMsg;

public final class GDActivationDelegate {

    public static void handleClientActivationRequest(ActivationMsg acntMsg) {
        handleClientActivationRequest(acntMsg._delegateAppId, acntMsg._nonce);
    }

    private static native void handleClientActivationRequest(String delegateAppId, String nonce);
}
