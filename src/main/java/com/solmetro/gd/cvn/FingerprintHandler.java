/*
 * Implements the fingerprint authentication handler on top of FingerprintHandlerBase, using the
 * inherited fingerprint manager for capability checks and a FingerprintHelper as authenticator.
 * Encryption and decryption are expressed as anonymous CallbackImpl objects that supply initCipher
 * and processCipher hooks and pass results to the FingerprintAuthCallback. CallbackImpl also
 * routes help events, turning certain help IDs into pause, power-button or cancel handling.
 */
package com.solmetro.gd.cvn;

import android.annotation.SuppressLint;

import com.solmetro.gd.callback.FingerprintHelper;
import com.solmetro.gd.fingerprint3.FingerprintCallback;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.auth.FingerprintAuthCallback;
import com.solmetro.gd.ndkproxy.auth.FingerprintAuthHandler;
import com.solmetro.gd.utils.LocalizedStrings;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class FingerprintHandler extends FingerprintHandlerBase implements FingerprintAuthHandler {
    /**
     * Fails fast with NullPointerException when the inherited fingerprintManager is null, so the
     * later methods can call it without a null check.
     */
    public FingerprintHandler() throws Exception {
        if(fingerprintManager == null)
            throw new NullPointerException("FingerprintManager service is null");

        authenticator = new FingerprintHelper();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean isFeatureEnabled() {
        return fingerprintManager.isHardwareDetected();
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean hasRegisteredFinger() {
        boolean result = fingerprintManager.hasEnrolledFingerprints();
        GDLog.log(14, "FingerprintManager.hasUserEnrolledFingerprints = " + result + "\n");
        return result;
    }

    @Override
    public boolean isIdentifying() {
        return identifying;
    }

    @Override
    protected CryptoCallback createEncryptCallback(FingerprintAuthCallback callback, byte[] data) {
        // The callback object is built only when none is cached; later calls return the existing
        // instance together with the callback and data it captured when it was created.
        if(encryptCallback == null)
            encryptCallback = new CallbackImpl(callback) {
                @Override
                protected void initCipher(Cipher cipher, SecretKey sk) throws GeneralSecurityException {
                    cipher.init(Cipher.ENCRYPT_MODE, sk);
                }

                @Override
                protected void processCipher(Cipher cipher) throws GeneralSecurityException {
                    // The IV is read after doFinal so that the IV the cipher chose is included;
                    // packData combines it with the ciphertext, and a null result is reported as a
                    // failure with true as the second argument.
                    final byte[] encrypted = cipher.doFinal(data);
                    final byte[] iv = cipher.getIV();
                    final byte[] fpData = packData(iv, encrypted);

                    if (fpData != null)
                        callback.onDataEncrypted(fpData);
                    else
                        callback.onFailure(new GeneralSecurityException(LocalizedStrings.getString("Failed to create data")), true);
                }
            };
        return encryptCallback;
    }

    @Override
    protected CryptoCallback createDecryptCallback(FingerprintAuthCallback callback, byte[] iv, byte[] data) {
        if(decryptCallback == null)
            decryptCallback = new CallbackImpl(callback) {
                @Override
                protected void initCipher(Cipher cipher, SecretKey sk) throws GeneralSecurityException {
                    // Decryption needs the same IV that encryption produced, supplied here as an
                    // IvParameterSpec.
                    cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(iv));
                }

                @Override
                protected void processCipher(Cipher cipher) throws GeneralSecurityException {
                    final byte[] decrypted = cipher.doFinal(data);
                    callback.onDataDecrypted(decrypted);
                }
            };
        return decryptCallback;
    }

    @Override
    public int getMaxDataSize() {
        // 3 × 64 × 1024 = 196608 bytes.
        return 3 * 64 * 1024;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    abstract class CallbackImpl extends CryptoCallback implements FingerprintCallback {
        public CallbackImpl(FingerprintAuthCallback callback) {
            super(callback);
        }

        @Override
        public final void onHelp(int helpMsgId, CharSequence helpString) {
            super.onHelp(helpMsgId, helpString);
            // Help ID 3 becomes onCanceledForPause, 7 becomes onCanceledForPowerButton, and 5
            // cancels this operation without forwarding; every other ID is passed to the
            // callback's onHelp, always after the base class has handled it.
            if(helpMsgId == 3)
                getCallback().onCanceledForPause();
            else if(helpMsgId == 7)
                getCallback().onCanceledForPowerButton();
            else if(helpMsgId == 5)
                cancel();
            else
                getCallback().onHelp(helpMsgId, helpString);
        }

        /**
         * These overrides are final and only delegate, so the anonymous subclasses cannot change
         * error, failure or success handling, only the cipher hooks.
         */
        @Override
        public final void onError(int errorCode, CharSequence error) {
            super.onError(errorCode, error);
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
