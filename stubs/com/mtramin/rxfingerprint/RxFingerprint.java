// Stand-in for the fingerprint library (not served by any registry): authenticates with the device's fingerprint
// sensor (FingerprintManager) and, once authenticated, encrypts or decrypts the value with AES-GCM. The real library
// keeps its key in the hardware key store; the stand-in keeps a random key in the app's private preferences
// ("rxfingerprint"), so a value stays readable across restarts. Encrypted values are Base64 of IV + cipher text.
package com.mtramin.rxfingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;

public final class RxFingerprint {

    private RxFingerprint() {}

    public static boolean isAvailable(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public static boolean keyInvalidated(Throwable throwable) {
        return throwable instanceof KeyPermanentlyInvalidatedException;
    }

    /**
     * The method is ignored here, and AES-GCM is always used; the library chooses its cipher by
     * this argument.
     */
    public static Observable<FingerprintCryptoResult> encrypt(EncryptionMethod method, Context context, String keyName, String toEncrypt) {
        return authenticate(context, keyName, toEncrypt, true);
    }

    public static Observable<FingerprintCryptoResult> decrypt(EncryptionMethod method, Context context, String keyName, String toDecrypt) {
        return authenticate(context, keyName, toDecrypt, false);
    }

    private static Observable<FingerprintCryptoResult> authenticate(final Context context, String keyName, final String value, final boolean encrypt) {
        final String alias = keyName == null ? "rxfingerprint_default" : keyName;
        return Observable.create(emitter -> {
            CancellationSignal cancel = new CancellationSignal();
            emitter.setCancellable(cancel::cancel);
            // No crypto object is passed, so the key is not unlocked by the fingerprint; the
            // library authenticates with a key store cipher and only that cipher can then encrypt
            // or decrypt.
            context.getSystemService(FingerprintManager.class).authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Errors arrive as an IllegalStateException holding the system's error text;
                    // the library signals them with its own FingerprintAuthenticationException.
                    emitter.onError(new IllegalStateException(String.valueOf(errString)));
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    emitter.onNext(new FingerprintCryptoResult(FingerprintResult.HELP, String.valueOf(helpString), null));
                }

                @Override
                public void onAuthenticationFailed() {
                    emitter.onNext(new FingerprintCryptoResult(FingerprintResult.FAILED, null, null));
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    try {
                        String answer = encrypt ? seal(context, alias, value) : open(context, alias, value);
                        emitter.onNext(new FingerprintCryptoResult(FingerprintResult.AUTHENTICATED, null, answer));
                        emitter.onComplete();
                    } catch (GeneralSecurityException | IllegalArgumentException e) {
                        emitter.onError(e);
                    }
                }
            }, null);
        });
    }

    private static String seal(Context context, String alias, String plain) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(context, alias), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String open(Context context, String alias, String encrypted) throws GeneralSecurityException {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(context, alias), new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(Context context, String alias) {
        SharedPreferences keys = context.getSharedPreferences("rxfingerprint", Context.MODE_PRIVATE);
        String stored = keys.getString(alias, null);
        if (stored == null) {
            byte[] fresh = new byte[32];
            new SecureRandom().nextBytes(fresh);
            stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
            keys.edit().putString(alias, stored).apply();
        }
        return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
    }
}
