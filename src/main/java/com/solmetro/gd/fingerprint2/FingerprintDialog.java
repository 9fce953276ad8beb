/*
 * Wraps a non-cancelable AlertDialog whose content comes from a FingerprintDialogLayout built from
 * a config. The activity is held weakly, and setActivity must run before showWithConfig, which
 * otherwise does nothing. showDialog only builds or updates the dialog and show displays it, so
 * callers pair the two. dismiss and cancel drop the AlertDialog, so the next showDialog creates a
 * new one.
 */
package com.solmetro.gd.fingerprint2;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.lang.ref.WeakReference;

public final class FingerprintDialog
{
  private WeakReference<Activity> activityRef;
  private AlertDialog.Builder builder;
  private FingerprintDialogLayout layout;
  private AlertDialog dialog;

  /**
   * Returns unchanged when activity or config is null or the activity is finishing. If a dialog is
   * already on screen, its content is swapped in place rather than opening a second window.
   */
  public final void showDialog(Activity activity, FingerprintDialogConfig config)
  {
    if (activity == null || config == null)
    {
      return;
    }
    if (activity.isFinishing())
    {
      return;
    }
    layout = new FingerprintDialogLayout(activity);
    layout.bindConfig(config);
    View view = layout.getView();
    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog).setView(view).setCancelable(false);
    if (dialog != null && dialog.isShowing())
    {
      dialog.setContentView(view);
      dialog.setCancelable(false);
      return;
    }
    dialog = builder.create();
    return;
  }

  /**
   * These delegates need a layout, which only showDialog creates.
   */
  public final void resetView()
  {
    layout.resetState();
  }

  public final void setTitleAndMessage(String title, String message)
  {
    layout.setTitleAndText(title, message);
  }

  public final void showError(String message)
  {
    layout.showError(message);
  }

  public final void showSuccess(String message)
  {
    layout.showSuccess(message);
  }

  public final void show()
  {
    if (dialog != null && !dialog.isShowing())
    {
      dialog.show();
    }
  }


  public final void showWithConfig(FingerprintDialogConfig config)
  {
    if (activityRef != null)
    {
      showDialog(activityRef.get(), config);
    }
  }

  public final void dismiss()
  {
    if (dialog != null)
    {
      dialog.dismiss();
      dialog = null;
    }
  }

  public final void cancel()
  {
    if (dialog != null)
    {
      dialog.cancel();
      dialog = null;
    }
  }

  public final void setActivity(Activity activity)
  {
    this.activityRef = new WeakReference<>(activity);
  }

  public final boolean isShowing()
  {
    return dialog != null && dialog.isShowing();
  }
}
