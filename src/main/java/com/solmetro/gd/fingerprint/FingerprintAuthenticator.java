/*
 * Wraps the platform fingerprint manager so that a fingerprint check can gate encryption or
 * decryption of caller data with a cipher, reporting results through a FingerprintResultListener.
 * Hardware and enrollment flags are read at construction, refreshed by the query methods and
 * cleared by matching authentication errors. The encrypt and decrypt factories each build one
 * AuthCallback that first initialises the cipher and, after it is unlocked, runs it and reports
 * the outcome.
 */
package com.solmetro.gd.fingerprint;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;

import com.solmetro.gd.fingerprint3.FingerprintCallback;
import com.solmetro.gd.callback.FingerprintHelper;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.auth.FingerprintAuthHandler;
import com.solmetro.gd.ndkproxy.auth.FingerprintResultListener;
import com.solmetro.gd.utils.LocalizedStrings;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

@TargetApi(28)
public final class FingerprintAuthenticator extends FingerprintAuthenticatorBase implements FingerprintAuthHandler {
    /**
     * Starts true and stays true until a hardware query or error code 12 says otherwise.
     */
    private boolean hardwareDetected = true;
    private boolean fingerprintsEnrolled = true;

    /**
     * The helper is set up before the state read, and the constructor throws if either step fails.
     */
    public FingerprintAuthenticator() throws Exception {
        fingerprintHelper = new FingerprintHelper();
        updateBiometricState();
    }

    /**
     * Reads both flags together; the query methods below refresh only one each.
     */
    private void updateBiometricState()  {
        hardwareDetected = fingerprintManager.isHardwareDetected();
        fingerprintsEnrolled = fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    @SuppressLint("MissingPermission")
    public final boolean isFeatureEnabled() {
        hardwareDetected = fingerprintManager.isHardwareDetected();
        return hardwareDetected;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final boolean hasRegisteredFinger() {
        fingerprintsEnrolled = fingerprintManager.hasEnrolledFingerprints();
        GDLog.log(14, "hasUserEnrolledFingerprints = " + fingerprintsEnrolled + "\n");
        return fingerprintsEnrolled;
    }

    @Override
    public final boolean isIdentifying() {
        return identifying;
    }

    @Override
    protected final FingerprintAuthenticatorBase.CipherOperation createEncryptOperation(final FingerprintResultListener listener, final byte[] data) {
        // Built only on the first call and then reused, so the listener and data from that call
        // stay bound to the returned operation.
        if (encryptOperation == null) {
            encryptOperation = new AuthCallback(listener) {
                @Override
                protected final void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException {
                    // No IV is supplied here, so the cipher creates one; it is read back after
                    // doFinal for packing.
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                }

                @Override
                protected final void processCipher(Cipher cipher) throws GeneralSecurityException {
                    byte[] encrypted = cipher.doFinal(data);
                    byte[] iv = cipher.getIV();
                    byte[] packed = FingerprintAuthenticator.this.packEncryptedData(iv, encrypted);
                    // A null result from packing is reported as an error with the boolean flag set
                    // to true instead of calling onEncrypted.
                    if (packed != null) {
                        listener.onEncrypted(packed);
                    }
                    else {
                        listener.onError(new GeneralSecurityException(LocalizedStrings.getString("Failed to create data")), true);
                    }
                }
            };
        }

        return encryptOperation;
    }

    @Override
    protected final FingerprintAuthenticatorBase.CipherOperation createDecryptOperation(final FingerprintResultListener listener, final byte[] iv, final byte[] encryptedData) {
        if (decryptOperation == null) {
            // Like the encrypt path, this is created once and cached in decryptOperation.
            decryptOperation = new AuthCallback(listener) {
                @Override
                protected final void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException {
                    // The IV must be the one produced when the same data was encrypted, or doFinal
                    // fails or returns the wrong bytes.
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                }

                @Override
                protected final void processCipher(Cipher cipher) throws GeneralSecurityException {
                    byte[] decrypted = cipher.doFinal(encryptedData);
                    listener.onDecrypted(decrypted);
                }
            };
        }

        return decryptOperation;
    }

    @Override
    public final int getMaxDataSize() {
        // 196608 bytes is 192 × 1024, i.e. 192 KiB.
        return 196608;
    }

    @Override
    public final int getProtocolVersion() {
        return 3;
    }

    /**
     * Inner class, so its error handling can clear the outer instance's hardware and enrollment
     * flags.
     */
    abstract class AuthCallback extends FingerprintAuthenticatorBase.CipherOperation implements FingerprintCallback {
        AuthCallback(FingerprintResultListener listener) {
            super(listener);
        }

        // Error codes: 3 timeout, 7 lockout, 12 hardware not present, 11 no fingerprints, 5 canceled
        @Override
        public final void onError(int errorCode, CharSequence errString) {
            // The base handling runs for every code before the branch below.
            super.onError(errorCode, errString);

            if (errorCode == 3) {
                getResultListener().isKeyguardSecure();
            } else if (errorCode == 7) {
                getResultListener().isPending();
            } else if (errorCode == 12) {
                // Later checks see no hardware until isFeatureEnabled queries the manager again.
                FingerprintAuthenticator.this.hardwareDetected = false;
            } else if (errorCode == 11) {
                // Likewise cleared until hasRegisteredFinger re-reads the enrollment state.
                FingerprintAuthenticator.this.fingerprintsEnrolled = false;
            } else if (errorCode != 5) {
                // Only codes not named in the branches above reach the listener's general error
                // callback, along with their message.
                getResultListener().onAuthenticationError(errorCode, errString);
            } else {
                handleCancel();
            }
        }

        @Override
        public final void onHelp(int helpCode, CharSequence helpString) {
            super.onHelp(helpCode, helpString);
        }

        @Override
        public final void onFailed() {
            super.onFailed();
        }

        @Override
        public final void onSucceeded(Cipher cipher) {
            super.onSucceeded(cipher);
        }
    }
}
