/*
 * Receives the outcome of one authentication attempt: errors, help hints, failed tries, or success
 * carrying a Cipher.
 */
package com.solmetro.gd.ndkproxy.auth.android;

import javax.crypto.Cipher;

public interface AuthenticationCallback {
    void onAuthenticationError(int errorCode, CharSequence errString);
    void onAuthenticationHelp(int helpCode, CharSequence helpString);
    void onAuthenticationSucceeded(Cipher cipher);
    void onAuthenticationFailed();
}
