/*
 * Performs fingerprint-gated RSA encryption and decryption through a vendor fingerprint SDK. A
 * 2048-bit key pair in the Android keystore does the cipher work, and the SDK's identify call
 * decides whether that work runs. The constructor loads the SDK by reflection and throws unless
 * the platform and device checks pass. encrypt and decrypt each build a FingerprintCipherCallback,
 * prepare its cipher first and then start identification; the SDK's onFinished status then leads
 * to a retry, timeout, success or error callback. The identifying flag and activeCallback are
 * shared by the handler, the cancel handle and the listener.
 */
package com.solmetro.gd.ndkproxy.auth;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gd.fingerprint.BaseFingerprintAuthenticator;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.support.samsungpass.Spass;
import com.solmetro.gd.support.samsungpass.SpassFactory;
import com.solmetro.gd.support.samsungpass.SpassFingerprint;
import com.solmetro.gd.support.samsungpass.SpassInvalidStateException;
import com.solmetro.gd.utils.LocalizedStrings;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

final class SpassFingerprintAuthHandler extends BaseFingerprintAuthenticator implements FingerprintAuthHandler {

    /**
     * Subject of the self-signed certificate the keystore attaches to the generated pair; encrypt
     * reads the public key back from that certificate.
     */
    private static final X500Principal SUBJECT_NAME = new X500Principal("CN=Good Dynamics, O=Blackberry Inc");

    private Spass spass;
    private SpassFingerprint fingerprint;
    private volatile boolean identifying;
    /**
     * Callback of the operation whose identify started successfully; onPasswordRequired compares
     * against it to drop timeouts from operations that were replaced or cancelled.
     */
    private volatile AuthCallback activeCallback;

    SpassFingerprintAuthHandler() throws Exception {
        // The factory implementation is loaded and instantiated by name; a missing class or a
        // failing constructor propagates out of this constructor.
        final SpassFactory factory = (SpassFactory) Class.forName("com.solmetro.gd.support.samsungpass.SpassFactoryImpl").newInstance();
        spass = factory.createSpass();
        // SDK level initialization
        spass.initialize(AppContextHolder.getInstance().getContext());
        fingerprint = factory.createSpassFingerprint(AppContextHolder.getInstance().getContext());
        // Both checks throw RuntimeException, so an instance exists only after every platform and
        // device check has passed.
        verifyPlatform();
        checkDeviceSupport();
    }

    @Override
    public final boolean isFeatureEnabled() {
        boolean isDeviceFingerprintSDKSupported = false;
        try {
            // Any SDK exception is logged and reported as false, so a caller cannot tell a failure
            // from a real false.
            isDeviceFingerprintSDKSupported = spass.isFeatureEnabled();
        } catch (Exception e) {
            GDLog.log(13, "SPassFingerprintAuthenticationHandler isFeatureEnabled API failed:" + e + "\n");
        }

        return isDeviceFingerprintSDKSupported;
    }

    @Override
    public final boolean hasRegisteredFinger() {
        boolean hasRegisteredFinger = false;
        try {
            hasRegisteredFinger = fingerprint.hasRegisteredFinger();
        } catch (Exception e) {
            GDLog.log(13, "SPassFingerprintAuthenticationHandler hasRegisteredFinger API failed:" + e + "\n");
        }

        return hasRegisteredFinger;
    }

    @Override
    public final void openPasswordSettings(Context context) {
        Intent setPasswordIntent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that is not an
        // Activity.
        setPasswordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(setPasswordIntent);
    }

    @Override
    public final boolean isKeyguardSecure() {
        KeyguardManager keyguardManager =(KeyguardManager) AppContextHolder.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE);
        GDLog.log(14, "Keyguard state : " + keyguardManager.isKeyguardSecure() + "\n");
        return keyguardManager.isKeyguardSecure();
    }

    @Override
    public final Cancellable encrypt(final AuthCallback callback, final byte[] data) throws GeneralSecurityException {

        // Set only after the cipher is prepared. If prepareCipher throws, no identify is started
        // and no Cancellable is returned.

        final FingerprintCipherCallback cipherCallback = new FingerprintCipherCallback(callback) {
            @Override
            protected final void initCipher(Cipher cipher, KeyStore.PrivateKeyEntry key) throws GeneralSecurityException {
                // Encrypts with the certificate's public key; decrypt uses the matching private
                // key from the same entry.
                cipher.init(Cipher.ENCRYPT_MODE, key.getCertificate().getPublicKey());
            }

            @Override
            protected final void doCipher(Cipher cipher) throws GeneralSecurityException {
                byte[] res = cipher.doFinal(data);
                // The ciphertext is wrapped as a single-part blob, the shape that parseBlob
                // requires on decrypt.
                byte[] blob = joinBlob(new byte[][]{res});
                callback.onEncrypted(blob);
            }
        };

        cipherCallback.prepareCipher();

        // identifying is raised before the identify call and lowered again if startIdentify
        // returns null; activeCallback is recorded only when a handle comes back.
        identifying = true;
        Cancellable cancel = cipherCallback.startIdentify();

        if (cancel != null) {
            activeCallback = callback;
        } else {
            identifying = false;
        }

        return cancel;
    }

    @Override
    public final Cancellable decrypt(final AuthCallback callback, byte[] blob) throws GeneralSecurityException {

        // Only a blob that splits into exactly one part is accepted, and the check runs before any
        // keystore or identify work.
        byte[][] decomposed = parseBlob(blob);

        if (decomposed == null) {
            throw new IllegalArgumentException("Encrypted blob is bad");
        }

        final byte[] encrypted = decomposed[0];

        final FingerprintCipherCallback cipherCallback = new FingerprintCipherCallback(callback) {
            @Override
            protected final void initCipher(Cipher cipher, KeyStore.PrivateKeyEntry key) throws GeneralSecurityException {
                cipher.init(Cipher.DECRYPT_MODE, key.getPrivateKey());
            }

            @Override
            protected final void doCipher(Cipher cipher) throws GeneralSecurityException {
                    // Runs only from onSuccess after a match; a wrong key or corrupted ciphertext
                    // surfaces there as GeneralSecurityException.
                    byte[] clear = cipher.doFinal(encrypted);
                    callback.onDecrypted(clear);
                }
            };

        // Preparing first makes keystore or key failures throw to the caller at once instead of
        // after the user touches the sensor.
        cipherCallback.prepareCipher();

        identifying = true;
        Cancellable cancel = cipherCallback.startIdentify();

        if (cancel != null) {
            activeCallback = callback;
        } else {
            identifying = false;
        }

        return cancel;
    }

    @Override
    public final boolean isIdentifying() {
        return identifying;
    }

    @Override
    public final void createFingerprintKey() throws GeneralSecurityException {

        final Calendar now = Calendar.getInstance();
        final Calendar after25Years = Calendar.getInstance();
        // Validity runs from now until the same calendar date 25 years later.
        after25Years.add(Calendar.YEAR, 25);

        // The 2048-bit size gives the 245-byte limit in getMaxDataSize; setEncryptionRequired asks
        // the keystore to keep the key encrypted at rest.
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(AppContextHolder.getInstance().getContext())
                            .setAlias(KEY_ALIAS)
                            .setSubject(SUBJECT_NAME)
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(now.getTime())
                            .setEndDate(after25Years.getTime())
                            .setKeySize(2048)
                            .setEncryptionRequired()
                            .build();

        try{            
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA","AndroidKeyStore");
            generator.initialize(spec);
            generator.generateKeyPair();
        } catch(IllegalStateException e)  {
            throw new GeneralSecurityException("Fingerprint key not created");      
        }
    }

    @Override
    public final void registerFingerprint(Context context) {
        try{
            // The listener only logs completion, and failures to launch enrollment are logged
            // rather than thrown.
            fingerprint.registerFinger(context, new SpassFingerprint.RegisterListener() {

                @Override
                public final void onFinished() {
                    GDLog.log(14, "Fingerprint enrolled \n");
                }
            });

        } catch (Exception e)
        {
            GDLog.log(13, "SPassFingerprintAuthenticationHandler registerFinger API failed: " + e + "\n");
        }

    }

    /**
     * Throws only when the feature is disabled; the enrolled-finger check just logs, so a device
     * with no enrolled finger still passes.
     */
    private void checkDeviceSupport() throws Exception {
        if (!spass.isFeatureEnabled()) {
            throw new RuntimeException("Device not capable");
            // Finger print service is not supported in this device
        }

        GDLog.log(14, "SPassFingerprintAuthenticationHandler device can support fingerprint\n");
        if (fingerprint.hasRegisteredFinger()) {
            // finger print enrolled
            GDLog.log(14, "SPassFingerprintAuthenticationHandler device can support fingerprint and already has enrolled fingerprints\n");
            return;
        }
    }

    private static void verifyPlatform() {
        // API level 24 and above is rejected before the vendor and class checks run.
        if (Build.VERSION.SDK_INT >= 24) {
            throw new RuntimeException("unsupported version");
        }
        if (!"samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            throw new RuntimeException("unsupported vendor");
        }
        try {
            // Each class probe reports its own message when the named class is absent.
            Class.forName("com.samsung.android.fingerprint.FingerprintManager");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("unsupported feature");
        }
        try {
            Class.forName("com.samsung.android.sdk.pass.support.SdkSupporter");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("unsupported sdk");
        }
    }

    private byte[][] parseBlob(byte[] blob) {
        byte[][] decomposed = splitBlob(blob);

        // Example: a blob that splits into two parts gives null here, which decrypt turns into
        // IllegalArgumentException.
        if (decomposed != null && decomposed.length == 1) {
            return decomposed;
        }
        else {
            return null;
        }
    }

    @Override
    public final int getProtocolVersion() {
        return 1;
    }

    @Override
    public final int getMaxDataSize() {
        // A single 2048-bit RSA block with PKCS#1 padding holds at most 256 - 11 = 245 bytes.
        return 245;
    }

    @Override
    public final String describeBlob(byte[] blob) {
        return "N/A";
    }

    /**
     * Non-static, so each instance reaches the handler's identifying, activeCallback and
     * fingerprint fields; one is built per operation and serves as the SDK identify listener.
     * prepareCipher must run before startIdentify, because onSuccess uses the cipher it sets.
     */
    abstract class FingerprintCipherCallback implements SpassFingerprint.IdentifyListener {
        private final AuthCallback callback;
        private Cipher cipher;
        private CancelHandle cancelHandle;

        FingerprintCipherCallback(AuthCallback callback) {
            this.callback = callback;
        }

        abstract protected void initCipher(Cipher cipher, KeyStore.PrivateKeyEntry key)
                throws GeneralSecurityException;

        abstract protected void doCipher(Cipher cipher) throws GeneralSecurityException;

        private final class CancelHandle implements Cancellable {
            /**
             * true means the identify is still live; cancel and onFinished both set it false, so
             * cancelIdentify is sent at most once and never after the SDK has finished.
             */
            private final AtomicBoolean cancelled = new AtomicBoolean(true);

            @Override
            public final void cancel() {
                if (cancelled.getAndSet(false)) {
                    identifying = false;
                    try {
                        // activeCallback is cleared before cancelIdentify, so a later timeout for
                        // this operation fails the match in onPasswordRequired; identifying is
                        // already false even if cancelIdentify throws.
                        activeCallback = null;
                        fingerprint.cancelIdentify();
                    } catch (IllegalStateException e) {
                        GDLog.log(13, "Cancel called, but not listening? " + e + "\n");
                    } catch (Exception e) {
                        GDLog.log(13, "SPassFingerprintAuthenticationHandler spassFingerprint.cancelIdentify failed with: " + e + "\n");
                    }
                }
            }
        }

        private void prepareCipher() throws GeneralSecurityException {
            prepareKeyStore();
            // PKCS#1-padded RSA processes a single block per doFinal; initCipher picks the mode
            // and the key.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)getKeyEntry();
            initCipher(cipher, privateKeyEntry);
        }

        private void onRetryRequired() {
            callback.onRetry();
        }

        private void onPasswordRequired()  {
            // A cancelled callback gets nothing, and the timeout is delivered only while this
            // operation is still the active one.
            if (callback.isCancelled()) {
                return;
            }

            if (activeCallback == callback) {
                callback.onAuthenticationTimedOut();
            } else {
                GDLog.log(14, "SPassFingerprintAuthenticationHandler onAuthenticationTimedOut callbacks are not matching, ignore.. \n");
            }
        }

        private void onSuccess() {
            if (callback.isCancelled()) {
                return;
            }

            // A GeneralSecurityException goes to onException; unchecked exceptions propagate to
            // whoever invoked the listener.
            try {
                doCipher(cipher);
            } catch (GeneralSecurityException e) {
                /* Fingerprint matched but the cipher operation failed */
                callback.onException(e, true);
            }
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onCompleted() {

        }

        public Cancellable startIdentify() {

            try {
                fingerprint.startIdentify(this);
                // The handle is created only after the SDK call returns, so a failed start leaves
                // no handle and the method returns null.
                cancelHandle = new CancelHandle();
                return cancelHandle;

            } catch (SpassInvalidStateException e) {
                // Type 1 is reported as a lockout with a localized message; any other type becomes
                // error 98 with the SDK message.
                if (e.getType() == 1) {
                    callback.onLockedOut(LocalizedStrings.getString("There have been too many failures and you must reset the fingerprint from the System Settings"));

                } else {
                    callback.onError(98, e.getMessage());
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException whose simple class name matches is also handled as a
                // lockout; any other becomes error 99.
                if (e.getClass().getSimpleName().equals("SpassInvalidStateException")) {
                    callback.onLockedOut(LocalizedStrings.getString("There have been too many failures and you must reset the fingerprint from the System Settings"));
                } else {
                    callback.onError(99, e.getMessage());
                }
            } catch (Exception e) {
                // Other failures are only logged: the callback hears nothing and the caller gets
                // null.
                GDLog.log(13, "SPassFingerprintAuthenticationHandler spassFingerprint.startIdentify failed with: " + e + "\n");
            }

            return null;
        }

        @Override
        public void onFinished(int eventStatus) {
            // Disarms the cancel handle and clears identifying before dispatch, so callbacks see
            // the operation as finished and a later cancel does nothing.
            cancelHandle.cancelled.set(false);
            identifying = false;

            // Statuses 7, 12 and 16 ask for a retry, 4 takes the timeout path, 8 is dropped
            // silently and 0 runs the cipher; any other status becomes error 200 plus the status,
            // so 5 gives 205 with the message "Try again: 5".
            switch (eventStatus)
            {
                case 7:
                case 12:
                case 16:
                    onRetryRequired();
                    break;
                case 4:
                    onPasswordRequired();
                    break;
                    case 8:
                        break;
                    case 0: // fingerprint matched
                        onSuccess();
                        break;
                default: 
                    callback.onError(200 + eventStatus, "Try again: " + eventStatus);
            }

        }
    }
}
