/*
 * Carries the texts and click handlers for one fingerprint dialog. A null secondary text makes the
 * layout show a single button wired to the primary listener. A non-null hint keeps the icon frame
 * visible. Listeners and the secondary text can still change after construction, but the layout
 * reads them only when it binds the config.
 */
package com.solmetro.gd.fingerprint2;

import android.view.View;

public final class FingerprintDialogConfig
{
  private String title;
  private String message;
  private String hint;
  private String primaryButtonText;
  private String secondaryButtonText;
  private View.OnClickListener primaryClickListener;
  private View.OnClickListener secondaryClickListener;

  /**
   * Leaves hint null, so the layout hides the icon frame.
   */
  public FingerprintDialogConfig(String title, String message, String primaryButtonText, String secondaryButtonText)
  {
    super();
    this.title = title;
    this.message = message;
    this.primaryButtonText = primaryButtonText;
    this.secondaryButtonText = secondaryButtonText;
  }

  // The trailing byte only distinguishes this overload from the four-string constructor.
  public FingerprintDialogConfig(String title, String message, String primaryButtonText, String hint, byte overloadMarker)
  {
    // Secondary text is forced to null, so this overload always yields a single-button dialog.
    this(title, message, primaryButtonText, null);
    this.hint = hint;
  }

  public final String getTitle()
  {
    return title;
  }

  public final String getMessage()
  {
    return message;
  }

  public final String getPrimaryButtonText()
  {
    return primaryButtonText;
  }

  public final String getSecondaryButtonText()
  {
    return secondaryButtonText;
  }

  public final View.OnClickListener getPrimaryClickListener()
  {
    return primaryClickListener;
  }

  public final View.OnClickListener getSecondaryClickListener()
  {
    return secondaryClickListener;
  }

  public final String getHint()
  {
    return hint;
  }

  public final void setPrimaryClickListener(View.OnClickListener listener)
  {
    this.primaryClickListener = listener;
  }

  public final void setSecondaryClickListener(View.OnClickListener listener)
  {
    this.secondaryClickListener = listener;
  }

  /**
   * Setting this before binding turns a single-button config into a two-button one, as
   * onCryptoError does for RETRY.
   */
  public final void setSecondaryButtonText(String message)
  {
    this.secondaryButtonText = message;

  }
}
