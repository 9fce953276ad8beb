package com.solmetro.gd.fingerprint3;

import javax.crypto.Cipher;

/**
 * Callback interface for fingerprint authentication events.
 *
 */
public interface FingerprintCallback {
    

    /**
     * Called on authentication success.
     * @param cryptoObject The cipher protected with the fingerprint authentication.
     */
    void onSucceeded(Cipher cryptoObject);
    
    /**
     * Called on authentication failure.
     */
    void onFailed();
    
    /**
     * Called when an error occurs during an authentication attempt.
     * @param errorCode Error code for the error.
     * @param errString Error message.
     */
    void onError(int errorCode, CharSequence errString);
    
    /**
     * Called to provide information during an authentication.
     * @param helpMsgId Help code related to the event.
     * @param helpString Help message.
     */
    void onHelp(int helpMsgId, CharSequence helpString);
}
