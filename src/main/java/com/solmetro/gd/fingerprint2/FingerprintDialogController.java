package com.solmetro.gd.fingerprint2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.solmetro.gd.utils.LocalizedStrings;

import java.lang.ref.WeakReference;

/**
 * Drives a FingerprintDialog through a Handler bound to the constructing thread's Looper. hide and
 * dismiss drop every pending post.
 */
public final class FingerprintDialogController
{
  private FingerprintDialogConfig config;
  private WeakReference<Context> contextRef;

  private FingerprintDialog fingerprintDialog;

  private Handler handler;

  /**
   * Constructor
   *
   * @param context - Context, expected to be an Activity
   */
  public FingerprintDialogController(Context context)
  {
    contextRef = new WeakReference<>(context);
    fingerprintDialog = new FingerprintDialog();
    // Throws ClassCastException if the context is not an Activity.
    fingerprintDialog.setActivity((Activity) context);
    // Binds to the calling thread's Looper, so the constructor must run on a thread that has one.
    handler = new Handler();
  }

  /**
   * Setter for FingerprintDialogConfig.
   *
   * @param config - FingerprintDialogConfig
   */
  public final void setConfig(FingerprintDialogConfig config)
  {
    this.config = config;
  }

  /**
   * "showDialog" shows the FingerPrint scan dialog.
   * When there is no configuration, the activate fingerprint preset is used.
   * To customize the configuration, use the setConfig method.
   *
   * @param onClickListener - listener of the primary button
   */
  public final void showDialog(View.OnClickListener onClickListener)
  {
    // While the dialog is showing, the call is ignored, including the new listener.
    if (fingerprintDialog != null && fingerprintDialog.isShowing())
    {
      return;
    }
    if (config == null)
    {
      // Once defaulted, this preset stays as the config for later calls too.
      config = FingerprintDialogPresets.activateFingerprintConfig();
    }
    config.setPrimaryClickListener(onClickListener);
    // The show is deferred, so isShowing stays false until the post runs. Two quick calls can
    // therefore both post.
    handler.post(new Runnable()
    {
      public void run()
      {
        fingerprintDialog.showWithConfig(config);
        fingerprintDialog.show();
      }
    });
  }

  /**
   * Cancels pending updates and cancels the dialog
   */
  public final void hide()
  {
    handler.removeCallbacksAndMessages(null);
    fingerprintDialog.cancel();
  }

  /**
   * Cancels pending updates and dismisses the dialog
   */
  public final void dismiss()
  {
    handler.removeCallbacksAndMessages(null);
    fingerprintDialog.dismiss();
  }

  /**
   * showNotRecognized shows an error message if fingerprint is not recognized
   */
  public final void showNotRecognized()
  {
    // Updates are skipped when the dialog is not showing.
    if (fingerprintDialog != null && !fingerprintDialog.isShowing())
    {
      return;
    }
    handler.post(new Runnable()
    {
      public void run()
      {
        fingerprintDialog.showError(LocalizedStrings.localize("Fingerprint is not recognized dialog message"));
      }
    });
    // After 1500 ms the icon area returns to the default "Touch sensor" state.
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        fingerprintDialog.resetView();
      }
    }, 1500);
  }

  /**
   * showErrorMessage show error message
   *
   * @param message - ErrorMessage in string format
   */
  public final void showErrorMessage(final CharSequence message)
  {
    if (fingerprintDialog != null && !fingerprintDialog.isShowing())
    {
      return;
    }
    handler.post(new Runnable()
    {
      public void run()
      {
        fingerprintDialog.showError(message.toString());
      }
    });
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        fingerprintDialog.resetView();
      }
    }, 1500L);
  }

  /**
   * showSuccessMessage show success message
   *
   * @param message - Message in string format
   */
  public final void showSuccessMessage(final String message)
  {
    if (fingerprintDialog != null && !fingerprintDialog.isShowing())
    {
      return;
    }
    // Drops pending resets from earlier error messages, so they cannot overwrite the success state
    // before the dismiss 1000 ms later.
    handler.removeCallbacksAndMessages(null);
    handler.post(new Runnable()
    {
      public void run()
      {
        fingerprintDialog.showSuccess(message);
      }
    });
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        dismiss();
      }
    }, 1000);
  }
}
