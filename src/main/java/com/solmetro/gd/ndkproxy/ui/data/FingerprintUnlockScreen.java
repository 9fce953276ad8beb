/*
 * Biometric unlock screen. When the activity applies the paused state, it configures the
 * fingerprint view with the login preset, creates a fresh state source from the authentication
 * manager and attempts an unlock. Results arrive through FingerprintResultListener: onComplete and
 * onBytesReceived ask the manager to authenticate, then pass the outcome to finishUnlock. On
 * success, finishUnlock submits the biometry to password unlock and signals the registered
 * activation unlock screen; on failure, it sends that screen a failure title and message and
 * closes this UI. A cancel, disallowed biometry, changed device password settings or an
 * unsuccessful attempt all close the UI through CoreUI.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.app.Activity;

import com.solmetro.gd.lifecycle.ActivityPauseHandler;
import com.solmetro.gd.auth.FingerprintStateSource;
import com.solmetro.gd.auth.FingerprintStateSource.FingerprintResultListener;
import com.solmetro.gd.fingerprint2.FingerprintDialogConfig;
import com.solmetro.gd.fingerprint2.FingerprintDialogPresets;
import com.solmetro.gd.fingerprint2.FingerprintView;
import com.solmetro.gd.fingerprint2.FingerprintViewFactory;
import com.solmetro.gd.messaging.MessageBuilder;
import com.solmetro.gd.messaging.MessageBus;
import com.solmetro.gd.messaging.MessageTarget;
import com.solmetro.gd.messaging.MessageType;
import com.solmetro.gd.ndkproxy.GDActivitySupport;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.ndkproxy.ui.UiScreenRegistry;
import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.utils.LocalizedStrings;

import java.security.GeneralSecurityException;

public final class FingerprintUnlockScreen extends ActivityPauseHandler implements FingerprintResultListener
{
    private FingerprintView biometricHelper = FingerprintViewFactory.create();    // biometric dialog and code
    private FingerprintStateSource authenticator;  // holds state and establishes and initializes

    public FingerprintUnlockScreen(long nativeHandle) {
        super(UiScreen.UI_ACTIVATION_UNLOCK_BIOMETRIC, nativeHandle);
    }

    @Override
    public final boolean applyPausedState(Activity activity) {
        FingerprintDialogConfig config = FingerprintDialogPresets.loginConfig();
        biometricHelper.setAuthenticator(this);
        biometricHelper.authenticate(activity, config);
        // createAuthenticator stores the new source in the authenticator field, which
        // tryBiometricUnlock reads back through getAuthenticator, so this call must come first.
        biometricHelper.setStateSource(createAuthenticator());
        biometricHelper.setResultListener(this);
        // Returns whether the attempt went ahead; on false, tryBiometricUnlock has already closed
        // the UI.
        return tryBiometricUnlock();
    }

    @Override
    public final void onMessage(MessageType type, Object value)
    {
        switch (type) {
            case MSG_SHOW_FINGERPRINT_DIALOG:
                tryBiometricUnlock();
                break;
            // Disallowed biometry is handled like a cancel: the fingerprint view is released and
            // the native UI is closed.
            case MSG_BIOMETRY_TYPE_NOT_ALLOWED:
            case MSG_UI_CANCEL:
                biometricHelper.release();
                CoreUI.closeUI(getHandle());
                break;
            default:
                super.onMessage(type, value);
        }
    }

    @Override
    public final void onPaused() {
        super.onPaused();
        // Pausing only stops listening and hides the dialog; release happens in onDestroyed or on
        // cancel.
        biometricHelper.stopListening();
        biometricHelper.dismissDialog();
    }

    @Override
    public final void onDestroyed() {
        super.onDestroyed();
        biometricHelper.release();
    }

    private FingerprintStateSource getAuthenticator()
    {
        return authenticator;
    }

    private FingerprintStateSource createAuthenticator()
    {
        final GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        // A transaction is requested only when no activity is in the foreground.
        final boolean transactionNeeded = !GDActivitySupport.hasForegroundActivity();
        authenticator = manager.createStateSource(transactionNeeded);
        return authenticator;
    }

    private boolean tryBiometricUnlock() {
        biometricHelper.setStateSource(getAuthenticator());
        final GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        // If the device password settings changed, no attempt is made: the UI closes and false is
        // returned.
        if (manager.hasDevicePasswordSettingsChanged()) {
            CoreUI.closeUI(getHandle());
            return false;
        } else {
            boolean success = false;
            // Only MODE_PRIMARY tries tryCancel. In any other state the view stops listening and
            // success stays false, so the UI closes and false is returned.
            if (authenticator.getState() == FingerprintStateSource.AuthErrorCode.MODE_PRIMARY) {
                success = biometricHelper.tryCancel();
            } else {
                biometricHelper.stopListening();
            }
            if (!success) {
                CoreUI.closeUI(getHandle());
            }
            return success;
        }
    }

    @Override
    public final void onComplete() {
        final GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        // With no data the manager decides on its own; onBytesReceived instead passes the received
        // bytes to authenticateWithData.
        finishUnlock(manager.authenticate());
    }

    @Override
    public final void onBytesReceived(byte[] data) {
        final GDFingerprintAuthenticationManager manager = GDFingerprintAuthenticationManager.getInstance();
        finishUnlock(manager.authenticateWithData(data));
    }

    private void finishUnlock(boolean isSuccess)
    {
        final UiScreenRegistry uiScreenRegistry = UiScreenRegistry.getInstance();
        // The activation unlock screen is looked up in the registry because both outcomes report
        // to it.
        final ScreenBase passwordScreen = uiScreenRegistry.getScreen(UiScreen.UI_ACTIVATION_UNLOCK);

        if (isSuccess)
        {
            // On success this UI is not closed here; the MSG_UI_ACTIVATION_REQUEST sent below
            // matches the case that ActivationUnlockScreen handles by calling completeActivation.
            biometricHelper.cancelAuthentication();
            // Unlock Application...
            GDEPasswordUnlock.getInstance().submitMatchingBiometry(getHandle());

            // Notify passwordUnlock screen it can complete the transaction
            MessageBus.send(passwordScreen, MessageType.MSG_UI_ACTIVATION_REQUEST);
        }
        else
        {
            // Show the unlock failure on the password unlock screen
            MessageBus.send(
                new MessageBuilder(MessageTarget.ACTIVATION)
                    .setUnlocked(false)
                    .setTitle(LocalizedStrings.translate(TITLE_FINGERPRINT_FAILURE))
                    .setMessage(LocalizedStrings.translate(TEXT_UNLOCK_FAILURE))
                    .build(),
                    passwordScreen);

            // Only the failure branch closes this UI.
            CoreUI.closeUI(getHandle());
        }
    }

    /**
     * Kept as untranslated keys and passed through LocalizedStrings.translate when the failure
     * message is built.
     */
    private static final String TITLE_FINGERPRINT_FAILURE = "Unlock Failure";
    private static final String TEXT_UNLOCK_FAILURE = "The fingerprint failed to unlock the application. Unlock " +
            "with password then disable and re-enable fingerprint unlock to reset this feature";


    // There is nothing this Screen needs to do on any of the following callbacks.
    @Override
    public final void onCancel() {}
    @Override
    public final void onTimeout() {}
    @Override
    public final void onHelp(int helpCode, CharSequence helpString) {}
    @Override
    public final void onLockout() {}
    @Override
    public final void onError(int errorCode, CharSequence errString) {}
    @Override
    public final void onFailed(String message) {}
    @Override
    public final void onCryptoError(GeneralSecurityException gEx, boolean shouldWrite) {}
}
