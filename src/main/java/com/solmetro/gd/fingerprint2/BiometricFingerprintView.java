/*
 * Drives fingerprint authentication through the platform BiometricPrompt and turns failure
 * callbacks into an in-app FingerprintDialog. authenticate builds the prompt and hands it, with
 * the activity, to the shared BiometricKeychain. The forwarder installed by setResultListener or
 * setAuthenticator routes AuthListener events back to this object. Every failure handler schedules
 * the FingerprintAuthenticator to stop. Apart from the early returns in onError, each then
 * rebuilds the dialog with a button that sends MSG_UI_CANCEL to the screen callback and, where
 * offered, a RETRY button that calls tryCancel. setCallback, setAuthListener and one listener
 * setter must run first; release detaches the forwarder, the callback and the keychain's context
 * and prompt.
 */
package com.solmetro.gd.fingerprint2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.solmetro.gd.biometric.BiometricKeychain;
import com.solmetro.gd.callbacks.AuthCallbackForwarder;
import com.solmetro.gd.callbacks.BytesCallbackForwarder;
import com.solmetro.gd.callbacks.CancelClickListener;
import com.solmetro.gd.callbacks.CompletionCallbackForwarder;
import com.solmetro.gd.auth.FingerprintAuthenticator;
import com.solmetro.gd.auth.FingerprintAuthenticator.AuthListener;
import com.solmetro.gd.auth.FingerprintStateSource;
import com.solmetro.gd.auth.PairVerifier;
import com.solmetro.gd.messages.UiMessage;
import com.solmetro.gd.messages.UiMessageSender;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;
import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.utils.LocalizedStrings;

import java.security.GeneralSecurityException;

@SuppressLint("InlinedApi")
@TargetApi(Build.VERSION_CODES.P)
public final class BiometricFingerprintView implements FingerprintView, AuthListener
{
  /**
   * Reused across errors. showWithConfig rebuilds its layout only after authenticate has recorded
   * the activity through setActivity.
   */
  private FingerprintDialog dialog = new FingerprintDialog();
  //api 28

  private BiometricPrompt prompt;
  /**
   * Screen that receives UI messages. Its UI type picks the cancel wording and the negative
   * button's listener, and buildPrompt reads it, so it must be set before authenticate.
   */
  private ScreenBase callback;
  /**
   * Every failure path stops it, and tryCancel passes it the current forwarder.
   */
  private FingerprintAuthenticator authListener;
  /**
   * Created by the latest setResultListener or setAuthenticator call; a later call replaces it.
   */
  private AuthCallbackForwarder authenticator;


  /**
   * Title, description and negative-button text come from the config, localized. The negative
   * button's listener runs on the activity's main executor.
   */
  private void buildPrompt(Context context, FingerprintDialogConfig config)
  {

    String title = LocalizedStrings.localize(config.getTitle());
    String message = LocalizedStrings.localize(config.getMessage());
    String negativeButton = LocalizedStrings.localize(config.getPrimaryButtonText());
    prompt = new BiometricPrompt.Builder(context.getApplicationContext()).setTitle(title).setDescription(message).setNegativeButton(negativeButton, context.getMainExecutor(), new CancelClickListener(callback.getUiType())).build();
  }

  @Override
  public void authenticate(Activity activity, FingerprintDialogConfig config)
  {


    buildPrompt(activity, config);

    // The keychain comes from the manager singleton, so the activity and prompt stored here stay
    // there until release clears them.
    BiometricKeychain keychain = (BiometricKeychain) GDFingerprintAuthenticationManager.getInstance().getBiometricHelper().getBiometricKeychain();
    keychain.setContext(activity);
    keychain.setPrompt(prompt);
    // Closes any dialog left from an earlier attempt. The activity is kept only weakly, for later
    // error dialogs.
    dialog.dismiss();
    dialog.setActivity(activity);

  }


  @Override
  public boolean showFallbackDialog(Context context, FingerprintDialogConfig config)
  {
    // Listening stops before a new dialog instance replaces the current one. context must be an
    // Activity or the cast throws, and the result is always true.
    stopListening();
    dialog.dismiss();
    dialog = new FingerprintDialog();
    dialog.showDialog((Activity) context, config);
    dialog.show();
    return true;
  }

  @Override
  public void onHelp(int helpCode, CharSequence helpMessage)
  {

  }

  @Override
  public boolean tryCancel()
  {
    // The result of attach decides the outcome: on true the dialog is dismissed, on false it stays
    // open and false is returned.
    boolean cancel = authListener.attach(authenticator);
    if (cancel)
    {
      dismissDialog();

    }
    return cancel;
  }

  @Override
  public void setResultListener(FingerprintStateSource.FingerprintResultListener listener)
  {
    // Registering this object as the AuthListener routes events to the handlers below. The cast
    // selects the concrete overload that reaches the caller's result listener.
    authenticator = new CompletionCallbackForwarder();
    authenticator.setListener(this);
    ((CompletionCallbackForwarder) authenticator).setListener(listener);
  }

  @Override
  public void setAuthenticator(PairVerifier.ByteAuthListener listener)
  {
    // Same wiring as setResultListener, but the forwarder delivers to a byte-result listener.
    authenticator = new BytesCallbackForwarder();
    authenticator.setListener(this);
    ((BytesCallbackForwarder) authenticator).setListener(listener);
  }

  /**
   * Set ScreenCallback
   *
   * @param callback - ScreenBase
   */
  @Override
  public void setCallback(ScreenBase callback)
  {
    this.callback = callback;
  }

  @Override
  public void stopListening()
  {

    // Unlike cancelAuthentication, this leaves the dialog open.
    authListener.stop();
  }

  @Override
  public void cancelAuthentication()
  {
    authListener.stop();
    dismissDialog();
  }

  @Override
  public void setAuthListener(FingerprintAuthenticator listener)
  {
    authListener = listener;
  }

  private void stopListeningDelayed()
  {
    // The no-argument Handler binds to the calling thread's Looper, so the stop runs on that
    // thread about 100 ms later.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        authListener.stop();
      }
    }, 100);

  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void onError(int errorCode, final CharSequence errorMessage)
  {
    // The stop is scheduled before any early return, so canceled and unavailable-hardware errors
    // still stop listening.
    stopListeningDelayed();
    FingerprintDialogConfig config = null;

    // System cancellation and missing hardware end silently. Only user cancellation is reported to
    // the screen.
    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED)
    {
      return;
    }

    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE)
    {
      return;
    }

    if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED)
    {
      UiMessageSender.send(callback, UiMessage.MSG_UI_CANCEL);
      return;

    }

    // -1 signals that the biometry type is not allowed
    if (errorCode == -1)
    {
      UiMessageSender.send(callback, UiMessage.MSG_BIOMETRY_TYPE_NOT_ALLOWED);
      return;
    }
    {
      // A null system message falls back to a fixed text. The title is localized below, but this
      // message is shown as given.
      CharSequence message = errorMessage == null ? "Internal error: Retry or restart" : errorMessage;

      // This text fills the primary button, reading CANCEL on the activate-fingerprint screen and
      // USE PASSWORD elsewhere. The fourth constructor argument, RETRY, is the secondary button.
      String secondaryText = callback != null && callback.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";


      config = new FingerprintDialogConfig("Authentication Failed", message.toString(), secondaryText, "RETRY");

      config.setPrimaryClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          UiMessageSender.send(callback, UiMessage.MSG_UI_CANCEL);
        }
      });
      config.setSecondaryClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {

          // tryCancel may dismiss again, and dismiss does nothing once the dialog is null.
          dismissDialog();
          tryCancel();
        }
      });


      // showWithConfig builds a fresh layout from config. setTitleAndMessage then replaces title
      // and message and hides the icon frame, because it passes no icon text.
      dialog.showWithConfig(config);
      dialog.setTitleAndMessage(LocalizedStrings.localize("Authentication Failed"), message.toString());
      dialog.show();
    }
  }

  @Override
  public void onCryptoError(GeneralSecurityException exception, boolean serious)
  {
    stopListeningDelayed();
    String message = null;
    // A serious failure gets the restart text plus a RETRY button. Otherwise the null secondary
    // text makes the layout show a single CANCEL or USE PASSWORD button.
    if (serious)
    {
      message = "Internal error: Retry or restart";
    }
    else
    {
      message = "Fingerprint authentication failed";
    }
    FingerprintDialogConfig config = null;
    String secondaryText = callback != null && callback.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
    config = new FingerprintDialogConfig("Crypto Failure", message, secondaryText, null);
    config.setPrimaryClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {

        UiMessageSender.send(callback, UiMessage.MSG_UI_CANCEL);

      }

    });
    if (serious)
    {

      config.setSecondaryButtonText("RETRY");
      config.setSecondaryClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {

          dismissDialog();
          tryCancel();

        }


      });
    }
    dialog.showWithConfig(config);
    // Unlike onError, the message is localized here too.
    dialog.setTitleAndMessage(LocalizedStrings.localize("Crypto Failure"), LocalizedStrings.localize(message));
    dialog.show();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onLockout()
  {
    stopListeningDelayed();
    String secondaryText = callback != null && callback.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
    FingerprintDialogConfig config = new FingerprintDialogConfig("Authentication Failed", "Fingerprint is not recognized too many times", secondaryText, "RETRY");
    config.setSecondaryClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Retry calls tryCancel without dismissing first, so the dialog closes only if tryCancel
        // returns true.
        tryCancel();
      }
    });
    config.setPrimaryClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        UiMessageSender.send(callback, UiMessage.MSG_UI_CANCEL);
      }
    });
    // With no setTitleAndMessage call, bindViews' state stays: this config has no hint, so the
    // icon frame is hidden.
    dialog.showWithConfig(config);
    dialog.show();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onTimeout()
  {
    stopListeningDelayed();
    String secondaryText = callback != null && callback.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
    FingerprintDialogConfig config = new FingerprintDialogConfig("Authentication Timed Out", "Fingerprint time out dialog message", secondaryText, "RETRY");
    config.setPrimaryClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        UiMessageSender.send(callback, UiMessage.MSG_UI_CANCEL);
      }
    });
    config.setSecondaryClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        tryCancel();
      }
    });
    dialog.showWithConfig(config);
    dialog.setTitleAndMessage(LocalizedStrings.localize("Authentication Timed Out"), LocalizedStrings.localize("Fingerprint time out dialog message"));
    dialog.show();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onFailed(String message)
  {
    stopListeningDelayed();
    String secondaryText = callback != null && callback.getUiType() == UiScreen.UI_ACTIVATE_FINGERPRINT ? "CANCEL" : "USE PASSWORD";
    FingerprintDialogConfig config = new FingerprintDialogConfig("Authentication Failed", "Fingerprint is not recognized too many times", secondaryText, "RETRY");

    config.setPrimaryClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        UiMessageSender.send(callback, UiMessage.MSG_UI_CANCEL);
      }
    });
    config.setSecondaryClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dismissDialog();
        tryCancel();
      }
    });
    dialog.showWithConfig(config);
    dialog.setTitleAndMessage(LocalizedStrings.localize("Authentication Failed"), LocalizedStrings.localize("Fingerprint is not recognized too many times"));
    dialog.show();
  }

  @Override
  public void onShowProgress()
  {

  }

  @Override
  public void dismissDialog()
  {
    // Closes only the in-app dialog; the platform prompt is not touched here.
    dialog.dismiss();
  }

  @Override
  public void release()
  {

    // Each forwarder type has its own typed setListener, and the null casts select the right
    // overload. The AuthListener link is cleared for either type.
    if (authenticator != null)
    {
      if (authenticator instanceof CompletionCallbackForwarder)
      {
        ((CompletionCallbackForwarder) authenticator).setListener((FingerprintStateSource.FingerprintResultListener) null);
      }
      if (authenticator instanceof BytesCallbackForwarder)
      {
        ((BytesCallbackForwarder) authenticator).setListener((PairVerifier.ByteAuthListener) null);
      }

      authenticator.setListener(((AuthListener) null));
    }
    // authListener is kept, so stopListening still works after release.
    callback = null;
    BiometricKeychain keychain = (BiometricKeychain) GDFingerprintAuthenticationManager.getInstance().getBiometricHelper().getBiometricKeychain();

    // Clears the references that authenticate stored in the shared keychain.
    keychain.setContext((Context) null);
    keychain.setPrompt((BiometricPrompt) null);
  }
}
