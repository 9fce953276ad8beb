/*
 * Drives the fingerprint UI around an authenticator: an overlay shown while a finger is scanned,
 * and a separate dialog for fallback and failure screens. The controller is itself the
 * AuthListener; setResultListener or setBytesListener wraps it in a forwarder, and tryCancel
 * attaches that forwarder to the authenticator to start listening. Each terminal callback stops
 * the authenticator, dismisses the overlay and shows a dialog whose primary button sends
 * MSG_UI_CANCEL to the screen and whose RETRY button, where present, calls tryCancel again.
 * setAuthListener, one of the listener setters and authenticate must all run before tryCancel,
 * which uses the authenticator, forwarder and overlay without null checks.
 */
package com.solmetro.gd.fingerprint2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.solmetro.gd.auth.FingerprintAuthenticator;
import com.solmetro.gd.auth.FingerprintStateSource;
import com.solmetro.gd.auth.PairVerifier;
import com.solmetro.gd.biometrics.BiometricActivityHandler;
import com.solmetro.gd.callbacks.AuthCallbackForwarder;
import com.solmetro.gd.callbacks.BytesCallbackForwarder;
import com.solmetro.gd.callbacks.CompletionCallbackForwarder;
import com.solmetro.gd.messages.UiMessage;
import com.solmetro.gd.messages.UiMessageDispatcher;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.utils.LocalizedStrings;

import java.security.GeneralSecurityException;

public final class FingerprintController implements FingerprintView, FingerprintAuthenticator.AuthListener
{
    /**
     * Its listener is this controller. It is replaced each time a result or bytes listener is set
     * and takes effect at the next attach.
     */
    private AuthCallbackForwarder callbackForwarder;
    /**
     * Failure and fallback dialog, replaced by resetDialog rather than reused.
     */
    private FingerprintDialog dialog;
    /**
     * Scanning overlay; authenticate creates a new one and dismisses the old.
     */
    private FingerprintDialogController overlay;
    /**
     * Screen that receives UI messages; its UI type also picks the cancel button label.
     */
    private ScreenBase listener;
    private FingerprintAuthenticator authenticator;

    @Override
    public final void authenticate(Activity activity, FingerprintDialogConfig config) {
        if (overlay != null) {
            overlay.dismiss();
        }

        overlay = new FingerprintDialogController(activity);
        overlay.setConfig(config);
        // The handler comes from the shared manager singleton and must be a
        // BiometricActivityHandler, or the cast throws; a null handler is skipped.
        BiometricActivityHandler activityHandler = (BiometricActivityHandler) GDFingerprintAuthenticationManager.getInstance().getFingerprintController().getActivityHandler();
        if (activityHandler != null) {
            activityHandler.setActivity(activity);
        }

        // The dialog is replaced only after the overlay and handler are set up, so the new dialog
        // is the one bound to this activity.
        resetDialog();
        dialog.setActivity(activity);
    }

    @Override
    public final void setListener(ScreenBase listener) {
        this.listener = listener;
    }

    @Override
    public final boolean showFallbackDialog(Context context, FingerprintDialogConfig config) {
        // Stops scanning and hides the overlay before the fallback dialog appears; the call always
        // returns true.
        stopListening();
        resetDialog();
        // The context must be an Activity or this cast throws ClassCastException.
        dialog.showDialog((Activity) context, config);
        dialog.show();
        return true;
    }

    @Override
    public final boolean tryCancel() {
        // The overlay's button sends a cancel message to the screen rather than stopping the
        // authenticator directly.
        overlay.showDialog(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UiMessageDispatcher.dispatch(listener, UiMessage.MSG_UI_CANCEL);
            }
       });
        // A failed attach closes the overlay and stops the session, so the UI never shows a scan
        // that is not running; the attach result is returned.
        boolean attached = authenticator.attach(callbackForwarder);
        if (!attached) {
            overlay.dismiss();
            authenticator.stop();
        }

        return attached;
    }

    @Override
    public final void stopListening() {
        authenticator.stop();
        // The overlay field is kept after hiding, so a later tryCancel can show it again.
        overlay.hide();
    }

    @Override
    public final void dismissDialog() {
        dialog.dismiss();
    }

    @Override
    public final void cancelAuthentication() {
        authenticator.stop();
        // Only the overlay remains on screen with the success text; the authenticator is stopped
        // first so no further callbacks arrive.
        overlay.showSuccessMessage(LocalizedStrings.localize("Fingerprint recognized"));
    }

    @Override
    public final void setAuthListener(FingerprintAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public final void onError(int errorCode, CharSequence errorMessage) {
        authenticator.stop();
        overlay.dismiss();
        // These error codes close the prompt without showing a dialog
        if (errorCode == 5) {
            return;
        } else if (errorCode == 1) {
            return;
        } else if (errorCode == -1) {
            UiMessageDispatcher.dispatch(listener, UiMessage.MSG_BIOMETRY_TYPE_NOT_ALLOWED);
            return;
        } else {
            // A null listener gives "USE PASSWORD"; only the fingerprint activation screen gets
            // "CANCEL". The same rule is repeated in each failure callback.
            String cancelText = listener != null && listener.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
            // errorMessage must not be null, since toString is called on it here and again below.
            FingerprintDialogConfig config = new FingerprintDialogConfig("Authentication Failed", errorMessage.toString(), cancelText, "RETRY");
            config.setPrimaryClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    UiMessageDispatcher.dispatch(listener, UiMessage.MSG_UI_CANCEL);
                }
            });
            config.setSecondaryClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dismissDialog();
                    tryCancel();
                }
            });
            dialog.showWithConfig(config);
            // Overrides the config's title with the localized one while keeping the error text as
            // received.
            dialog.setTitleAndMessage(LocalizedStrings.localize("Authentication Failed"), errorMessage.toString());
            dialog.show();
        }
    }

    @Override
    public final void onShowProgress() {
        // Progress and help only update the overlay; the session keeps running.
        overlay.showProgress();
    }

    @Override
    public final void onHelp(int helpCode, CharSequence helpMessage) {
        overlay.showErrorMessage(helpMessage);
    }

    @Override
    public final void onCryptoError(GeneralSecurityException exception, boolean retryable) {
        authenticator.stop();
        String message;
        // retryable picks both the message and, below, whether a RETRY button is added; with
        // retryable false the dialog has only the cancel button.
        if (retryable) {
            message = "Internal error: Retry or restart";
        } else {
            message = "Fingerprint authentication failed";
        }

        overlay.dismiss();
        String cancelText = listener != null && listener.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
        // The secondary text starts null and is filled in only for retryable errors.
        FingerprintDialogConfig config = new FingerprintDialogConfig("Crypto Failure", message, cancelText, null);
        config.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UiMessageDispatcher.dispatch(listener, UiMessage.MSG_UI_CANCEL);
            }
        });
        if (retryable) {
            config.setSecondaryButtonText("RETRY");
            config.setSecondaryClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dismissDialog();
                    tryCancel();
                }
            });
        }

        dialog.showWithConfig(config);
        // The chosen message is localized here, after the config was built with the raw English
        // text.
        dialog.setTitleAndMessage(LocalizedStrings.localize("Crypto Failure"), LocalizedStrings.localize(message));
        dialog.show();
    }

    @Override
    public final void onLockout() {
        authenticator.stop();
        overlay.dismiss();
        String cancelText = listener != null && listener.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
        // Unlike the other failure dialogs, no setTitleAndMessage call follows, so the config's
        // texts are shown as given.
        FingerprintDialogConfig config = new FingerprintDialogConfig("Authentication Failed", "Fingerprint is not recognized too many times", cancelText, "RETRY");
        config.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closes whichever dialog the field holds at click time, as dismissDialog does.
                dialog.dismiss();
                tryCancel();
            }
        });
        config.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UiMessageDispatcher.dispatch(listener, UiMessage.MSG_UI_CANCEL);
            }
        });
        dialog.showWithConfig(config);
        dialog.show();
    }

    @Override
    public final void onTimeout() {
        authenticator.stop();
        overlay.dismiss();
        String cancelText = listener != null && listener.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
        // The timeout dialog always offers RETRY, which dismisses it and reattaches via tryCancel.
        FingerprintDialogConfig config = new FingerprintDialogConfig("Authentication Timed Out", "Fingerprint time out dialog message", cancelText, "RETRY");
        config.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UiMessageDispatcher.dispatch(listener, UiMessage.MSG_UI_CANCEL);
            }
        });
        config.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismissDialog();
                tryCancel();
            }
        });
        dialog.showWithConfig(config);
        dialog.setTitleAndMessage(LocalizedStrings.localize("Authentication Timed Out"), LocalizedStrings.localize("Fingerprint time out dialog message"));
        dialog.show();
    }

    @Override
    public final void onFailed(String reason) {
        authenticator.stop();
        overlay.dismiss();
        String cancelText = listener != null && listener.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
        // Uses the same fixed title and message as the lockout dialog.
        FingerprintDialogConfig config = new FingerprintDialogConfig("Authentication Failed", "Fingerprint is not recognized too many times", cancelText, "RETRY");
        config.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UiMessageDispatcher.dispatch(listener, UiMessage.MSG_UI_CANCEL);
            }
        });
        config.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismissDialog();
                tryCancel();
            }
        });
        dialog.showWithConfig(config);
        dialog.setTitleAndMessage(LocalizedStrings.localize("Authentication Failed"), LocalizedStrings.localize("Fingerprint is not recognized too many times"));
        dialog.show();
    }

    @Override
    public final void setResultListener(FingerprintStateSource.FingerprintResultListener resultListener) {
        // A completion forwarder replaces any bytes forwarder, so whichever setter ran last
        // decides what tryCancel attaches.
        callbackForwarder = new CompletionCallbackForwarder();
        callbackForwarder.setListener(this);
        ((CompletionCallbackForwarder) callbackForwarder).setResultListener(resultListener);
    }

    @Override
    public final void setBytesListener(PairVerifier.ByteAuthListener bytesListener) {
        // Mirrors setResultListener with a forwarder that passes received bytes to the byte
        // listener.
        callbackForwarder = new BytesCallbackForwarder();
        callbackForwarder.setListener(this);
        ((BytesCallbackForwarder) callbackForwarder).setBytesListener(bytesListener);
    }

    @Override
    public final void release() {
        // Release detaches this controller from the forwarder so later callbacks no longer reach
        // it; with no forwarder set, it does nothing.
        if (callbackForwarder != null) {
            callbackForwarder.setListener((FingerprintAuthenticator.AuthListener) null);
        }

    }

    /**
     * Dismisses the old dialog so it does not stay on screen, then creates a fresh one that
     * callers configure before showing.
     */
    private void resetDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new FingerprintDialog();
    }
}
