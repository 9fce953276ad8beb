/*
 * Forwards activation-success data to the callback set with setActivationCallback, and drops it
 * silently if none is set. The other callback methods come from CallbackAdapter.
 */
package com.solmetro.gd.ui.biometric.callback;

import com.solmetro.gd.ndkproxy.auth.authenticator.GDFingerprintActivationAuthenticator;

public class ActivationCallbackAdapter extends CallbackAdapter implements GDFingerprintActivationAuthenticator.Callback {

    private GDFingerprintActivationAuthenticator.Callback callback;

    @Override
    public void onActivationSuccess(byte[] data) {
        if (callback != null) {
            callback.onActivationSuccess(data);
        }
    }

    /**
     * Passing null turns forwarding off.
     */
    public void setActivationCallback(GDFingerprintActivationAuthenticator.Callback authenticatorCallback) {
        callback = authenticatorCallback;
    }

}
