/*
 * Defines the fingerprint UI contract that FingerprintViewFactory hands out: wiring of result,
 * byte and auth listeners and the screen callback, starting authentication, fallback and error
 * dialogs, cancellation and release.
 */
package com.solmetro.gd.fingerprint2;

import android.app.Activity;
import android.content.Context;

import com.solmetro.gd.auth.FingerprintAuthenticator;
import com.solmetro.gd.auth.FingerprintStateSource;
import com.solmetro.gd.auth.PairVerifier;
import com.solmetro.gd.screen.ScreenBase;

public interface FingerprintView
{
  public void authenticate(Activity activity, final FingerprintDialogConfig config);

  public void dismissDialog();

  public boolean showFallbackDialog(Context context, FingerprintDialogConfig config);

  /**
   * Returns whether the cancel went ahead. In BiometricFingerprintView a true result also
   * dismisses the dialog.
   */
  public boolean tryCancel();

  public void setResultListener(FingerprintStateSource.FingerprintResultListener listener);

  void setAuthenticator(final PairVerifier.ByteAuthListener listener);

  public void setCallback(ScreenBase callback);

  public void stopListening();

  public void setAuthListener(FingerprintAuthenticator listener);

  public void cancelAuthentication();

  public void release();
}
