/*
 * Drives a biometric unlock screen: each time the activity resumes after a pause, it starts
 * fingerprint authentication, binds a new state source and listener, and then decides from that
 * state whether the screen stays open. Both the state check and the authentication callbacks end
 * in one of two ways: they submit a matched biometry for this screen's handle, or they close the
 * screen and send a dialog to the password or activation-unlock screen. Pausing stops listening
 * and dismisses the dialog. unlockState is shared by the resume path, the message handler and the
 * checks, so it must exist before any check runs.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.app.Activity;

import com.solmetro.gd.lifecycle.ActivityPauseHandler;
import com.solmetro.gd.auth.FingerprintStateSource;
import com.solmetro.gd.fingerprint2.FingerprintDialogConfig;
import com.solmetro.gd.fingerprint2.FingerprintDialogPresets;
import com.solmetro.gd.fingerprint2.FingerprintView;
import com.solmetro.gd.fingerprint2.FingerprintViewFactory;
import com.solmetro.gd.messaging.DialogMessageBuilder;
import com.solmetro.gd.messaging.DialogType;
import com.solmetro.gd.messaging.MessageDispatcher;
import com.solmetro.gd.messaging.UiMessage;
import com.solmetro.gd.ndkproxy.GDActivitySupport;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.enterprise.GDEPasswordUnlock;
import com.solmetro.gd.ndkproxy.ui.CoreUI;
import com.solmetro.gd.ndkproxy.ui.ScreenRegistry;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.utils.LocalizedStrings;

import java.security.GeneralSecurityException;

public final class BiometricUnlockUI extends ActivityPauseHandler implements FingerprintStateSource.FingerprintResultListener {

    /**
     * Created once per instance by the factory and reused across every pause and resume;
     * authentication callbacks come back to this object.
     */
    private FingerprintView biometricManager = FingerprintViewFactory.create();
    /**
     * Null until prepareUnlockState runs in applyPausedState; checkUnlockResult and
     * isDeviceChanged read it, so calling either one earlier throws NullPointerException.
     */
    private FingerprintStateSource unlockState;

    public BiometricUnlockUI(final long handle) {
        super(UiScreen.UI_UNLOCK_BIOMETRIC, handle);
    }

    @Override
    public final boolean applyPausedState(Activity activity) {
        FingerprintDialogConfig dialogConfig = FingerprintDialogPresets.loginConfig();

        biometricManager.setAuthenticator(this);
        biometricManager.authenticate(activity, dialogConfig);
        // The state source is rebuilt on every resume and must be in place before
        // checkUnlockResult below, which reads unlockState.
        biometricManager.setStateSource(prepareUnlockState());

        biometricManager.setAuthListener(this);

        // Returns true only when the screen stays open waiting for a fingerprint; on every other
        // outcome the screen has already been closed.
        return checkUnlockResult();
    }

    @Override
    public final void pauseActivity() {
        super.pauseActivity();
        // Stopping the sensor and removing the dialog ensure nothing keeps listening while the
        // activity is paused.
        biometricManager.stopListening();
        biometricManager.dismissDialog();
    }

    @Override
    public final void onMessage(UiMessage id, Object arg) {
        switch (id) {
            case MSG_SHOW_FINGERPRINT_DIALOG: {
                // Re-runs the state check against the unlockState from the last resume; the
                // boolean result is not used here.
                checkUnlockResult();
                break;
            }
            case MSG_BIOMETRY_TYPE_NOT_ALLOWED:
            {
                showMessage("Biometry is not allowed for unlock", DialogType.BIOMETRY_RESET);
            }
            case MSG_UI_CANCEL:
                biometricManager.release();
                CoreUI.closeUI(getHandle());
                break;
            default:
                super.onMessage(id, arg);
                break;
        }
    }

    /**
     * Reads the state code once and handles three cases in order. A MODE_SECONDARY code with no
     * device change closes the screen and asks for the password because the time period has
     * passed. Any device change closes the screen and reports the settings change. Otherwise the
     * screen stays open only for MODE_PRIMARY, and only if tryCancel returns true. Example:
     * MODE_PRIMARY, nothing changed, tryCancel true returns true; any other code stops listening,
     * closes the screen and returns false.
     */
    private boolean checkUnlockResult() {
        final int errorCode = unlockState.getState();
        boolean stayLocked;

        boolean fingerPrintChanged = isDeviceChanged();
        boolean fingerprintPeriodViolation = !fingerPrintChanged && errorCode == FingerprintStateSource.AuthErrorCode.MODE_SECONDARY;

        if (fingerprintPeriodViolation) {
            CoreUI.closeUI(getHandle());
            showPeriodPasswordRequired();
            return false;
        } else if (fingerPrintChanged) {
            CoreUI.closeUI(getHandle());
            showSettingsChangedMessage();
            return false;
        }
        else {
            // fingerPrintChanged is false in this branch, and a MODE_SECONDARY code has already
            // returned above, so isRetryableState is false here and this reduces to errorCode
            // being MODE_PRIMARY.
            stayLocked = !isRetryableState(errorCode) && !fingerPrintChanged &&
                    errorCode == FingerprintStateSource.AuthErrorCode.MODE_PRIMARY;

            if (stayLocked) {
                // If tryCancel returns false, the screen will close below, so the stored
                // fingerprint state is cleared first and a device change found after clearing is
                // still reported.
                stayLocked = biometricManager.tryCancel();

                if (!stayLocked) {
                    GDFingerprintAuthenticationManager.getInstance().clearFingerprintState();

                    if (isDeviceChanged()) {
                        showSettingsChangedMessage();
                    }
                }
            } else {
                // Every non-primary code ends listening here; the screen is then closed below.
                biometricManager.stopListening();
            }

            if (!stayLocked) {
                CoreUI.closeUI(getHandle());
            }
        }
        return stayLocked;
    }

    private void showPeriodPasswordRequired() {
        showMessage("Fingerprint requires password after some period", DialogType.BIOMETRY_EXPIRED);
    }

    private void showSettingsChangedMessage() {
        showMessage("Fingerprint requires password due settings changes", DialogType.BIOMETRY_RESET);
    }

    /**
     * Stops listening first, then sends a cancelable dialog of the given type to the password
     * unlock screen instead of this screen, which its callers close around the same time.
     */
    private void showMessage(final String messageText, int dialogType) {
        biometricManager.stopListening();

        final ScreenBase passwordUI = ScreenRegistry.getInstance().getScreen(UiScreen.UI_UNLOCK);
        DialogMessageBuilder m = new DialogMessageBuilder(dialogType).setCancelable(true).setMessage(messageText);

        MessageDispatcher.dispatch(m.build(), passwordUI);
    }

    /**
     * Returns true only for MODE_SECONDARY. A MODE_PRIMARY code passes the first test but fails
     * the equality in the ternary, and every other code fails the first test and yields false.
     */
    private static boolean isRetryableState(int syncErrorCode) {
        boolean retryableState = syncErrorCode == FingerprintStateSource.AuthErrorCode.MODE_PRIMARY ||
                                 syncErrorCode == FingerprintStateSource.AuthErrorCode.MODE_SECONDARY;

        return retryableState ? syncErrorCode == FingerprintStateSource.AuthErrorCode.MODE_SECONDARY : retryableState;
    }

    /**
     * Changed fingerprints always count as a change. Otherwise a MODE_TERTIARY state skips the
     * password-settings check and reports no change, and any other state reports whether the
     * device password settings changed.
     */
    private boolean isDeviceChanged() {
        GDFingerprintAuthenticationManager authenticationManager = GDFingerprintAuthenticationManager.getInstance();

        if (authenticationManager.hasDeviceFingerprintsChanged())
            return true;

        final int lockState = unlockState.getState();

        if (FingerprintStateSource.AuthErrorCode.MODE_TERTIARY == lockState) {
            return false;
        }

        return authenticationManager.hasDevicePasswordSettingsChanged();
    }

    private FingerprintStateSource prepareUnlockState() {
        // The flag passed is whether no activity is currently active; the result is both stored in
        // the field and returned for the view.
        this.unlockState = GDFingerprintAuthenticationManager.getInstance().createStateSource(!GDActivitySupport.isActivityActive());
        return this.unlockState;
    }

    @Override
    public final void onComplete() {
        // Completion and received bytes both go through handleAuthResult; here the verdict is the
        // manager's current authenticated flag.
        handleAuthResult(GDFingerprintAuthenticationManager.getInstance().isAuthenticated());
    }

    @Override
    public final void onAuthenticationFailed() {
        //nothing to do on UI
    }

    @Override
    public final void onListeningStopped() {
        //nothing to do on UI
    }

    @Override
    public final void onListeningStarted() {
        //nothing to do on UI
    }

    @Override
    public final void onHelpMessage(String helpString) {
        //nothing to do on UI
    }

    @Override
    public final void onBytesReceived(byte[] bytes) {
        // The authentication manager verifies the received bytes, and its boolean verdict drives
        // the same handling as onComplete.
        handleAuthResult(GDFingerprintAuthenticationManager.getInstance().verifyBytes(bytes));
    }

    /**
     * On success, the running authentication is cancelled and the matching biometry is submitted
     * for this screen's handle. On failure, the screen is always closed: if the device password
     * settings changed, the reset dialog goes to the password screen; otherwise a non-cancelable
     * unlock-error dialog goes to the activation-unlock screen.
     */
    private void handleAuthResult(boolean authResult) {
        GDFingerprintAuthenticationManager authenticationManager = GDFingerprintAuthenticationManager.getInstance();
        if (authResult) {
            biometricManager.cancelAuthentication();
            GDEPasswordUnlock.getInstance().submitMatchingBiometry(getHandle());
        } else {
            if (authenticationManager.hasDevicePasswordSettingsChanged()) {
                showSettingsChangedMessage();
                CoreUI.closeUI(getHandle());
            } else {
                final ScreenBase passwordUI = ScreenRegistry.getInstance().getScreen(UiScreen.UI_ACTIVATION_UNLOCK);
                MessageDispatcher.dispatch(new DialogMessageBuilder(DialogType.UNLOCK_ERROR)
                        .setCancelable(false)
                        .setTitle(LocalizedStrings.get("Unlock Failure"))
                        .setMessage(LocalizedStrings.get("The fingerprint failed to unlock the application. Unlock with password then disable and re-enable fingerprint unlock to reset this feature"))
                        .build(), (ScreenBase) passwordUI);
                CoreUI.closeUI(getHandle());
            }
        }
    }

    @Override
    public final void onError(int errorCode, CharSequence errorString) {
        //nothing to do on UI
    }

    @Override
    public final void onHelp(int errorCode, CharSequence helpString) {
        //nothing to do on UI
    }

    @Override
    public final void onSecurityException(GeneralSecurityException e, boolean isSevere) {
        //nothing to do on UI
    }

}
