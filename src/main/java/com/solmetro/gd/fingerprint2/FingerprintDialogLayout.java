/*
 * Inflates the fingerprint dialog view and switches its icon area between default, success and
 * error looks. bindConfig must run first: it inflates the container, caches colors and drawable
 * ids, and binds texts and buttons. The later methods work on the views it found. applyState is
 * the one place that changes the view after binding, and the four public state methods differ only
 * in the arguments they pass. The activity is held weakly, and binding returns false once it is
 * gone.
 */
package com.solmetro.gd.fingerprint2;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetro.gd.R;
import com.solmetro.gd.utils.LocalizedStrings;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class FingerprintDialogLayout
{
  private FrameLayout iconBackground;
  private Button cancelButton;
  private TextView titleView;
  private TextView messageView;
  private ImageView icon;
  private TextView iconText;
  private RelativeLayout iconFrame;
  /**
   * Weak, so this layout does not keep the activity reachable.
   */
  private WeakReference<Activity> activityRef;

  private View container;

  // Colors
  private int buttonTextColor;
  private int lightGreyColor;
  private int errorColor;
  private int okColor;
  private int defaultColor;

  // Background resources
  private int errorBackground;
  private int okBackground;
  private int defaultBackground;

  // Icons resources
  private int errorIcon;
  private int okIcon;
  private int defaultIcon;

  public FingerprintDialogLayout(Activity activity)
  {
    super();
    activityRef = new WeakReference<>(activity);
  }


  /**
   * Returns false and leaves every field unset when the activity is no longer available.
   */
  public final boolean bindConfig(FingerprintDialogConfig config)
  {
    final Activity activity = getActivity();
    if (activity == null)
    {
      return false;
    }
    // Inflated without a parent so the AlertDialog can take it as its content view.
    container = activity.getLayoutInflater().inflate(R.layout.bbd_fingerprint_dialog_container, null, false);

    Resources resources = activity.getResources();


    // Colors are resolved now, while backgrounds and icons are kept as resource ids for
    // applyState.
    buttonTextColor = resources.getColor(R.color.bbd_fingerprint_alert_button_text_color);
    lightGreyColor = resources.getColor(R.color.bbd_light_grey);
    errorColor = resources.getColor(R.color.bbd_fingerprint_status_error);
    okColor = resources.getColor(R.color.bbd_fingerprint_status_ok);
    defaultColor = resources.getColor(R.color.bbd_fingerprint_status_default);

    errorBackground = R.drawable.gd_fingerprint_background_error;
    okBackground = R.drawable.gd_fingerprint_background_ok;
    defaultBackground = R.drawable.gd_fingerprint_background_default;

    errorIcon = R.drawable.gd_priority_high_white;
    okIcon = R.drawable.gd_check_white;
    defaultIcon = R.drawable.gd_fingerprint_white;

    bindViews(config);
    return true;
  }


  private void bindViews(FingerprintDialogConfig config)
  {
    titleView = container.findViewById(R.id.fingerprint_title);
    titleView.setText(LocalizedStrings.localize(config.getTitle()));
    messageView = container.findViewById(R.id.fingerprint_text);
    messageView.setText(LocalizedStrings.localize(config.getMessage()));
    iconFrame = container.findViewById(R.id.fingerprint_icon_frame);
    iconBackground = container.findViewById(R.id.fingerprint_icon_background);
    icon = container.findViewById(R.id.fingerprint_icon);

    iconText = container.findViewById(R.id.fingerprint_icon_text);
    iconText.setText(LocalizedStrings.localize("Touch sensor"));

    // Only whether the hint is null matters here. Its text is never shown, and the icon label is
    // always the localized Touch sensor.
    if (config.getHint() == null)
    {
      iconFrame.setVisibility(View.GONE);
    }

    Button okButton = container.findViewById(android.R.id.button1);
    cancelButton = container.findViewById(android.R.id.button2);

    String secondaryText = LocalizedStrings.localize(config.getSecondaryButtonText());
    String primaryText = LocalizedStrings.localize(config.getPrimaryButtonText());

    // Two-button case: button1 takes the primary text and listener, button2 the secondary. Both
    // texts are upper-cased in the device locale.
    if (secondaryText != null)
    {
      okButton.setText(primaryText.toUpperCase(Locale.getDefault()));
      okButton.setOnClickListener(config.getPrimaryClickListener());

      cancelButton.setText(secondaryText.toUpperCase(Locale.getDefault()));
      cancelButton.setOnClickListener(config.getSecondaryClickListener());
    }
    else
    {
      // One-button case: button1 keeps its space but is invisible, and button2 shows the primary
      // text and runs the primary listener. For example, a crypto failure that is not serious
      // shows only CANCEL or USE PASSWORD.
      okButton.setVisibility(View.INVISIBLE);
      cancelButton.setText(primaryText.toUpperCase(Locale.getDefault()));
      cancelButton.setOnClickListener(config.getPrimaryClickListener());
    }


  }

  public final View getView()
  {
    return container;
  }

  /**
   * Returns the icon area to its default look with the Touch sensor label, as the dialog
   * controller does 1.5 s after showing an error.
   */
  public final void resetState()
  {
    applyState(null, null, defaultBackground, defaultIcon, LocalizedStrings.localize("Touch sensor"), defaultColor);
    iconText.setText(LocalizedStrings.localize("Touch sensor"));
  }

  public final void showSuccess(String message)
  {
    applyState(null, null, okBackground, okIcon, message, okColor);
  }

  public final void showError(String message)
  {
    applyState(null, null, errorBackground, errorIcon, message, errorColor);
  }

  /**
   * With no icon text, applyState hides the icon frame, so the error background and icon passed
   * here are not applied.
   */
  public final void setTitleAndText(String title, String message)
  {
    applyState(title, message, errorBackground, errorIcon, null, errorColor);
  }

  /**
   * A null title or text keeps the current one. A non-null icon text shows the frame with the
   * given background, icon and text color; a null one hides the frame and ignores those three
   * arguments.
   */
  private void applyState(String title, String text, int backgroundResource, int iconResource, String iconTextValue, int textColor)
  {
    if (text != null)
    {
      messageView.setText(text);
    }
    if (title != null)
    {
      titleView.setText(title);
    }
    if (iconTextValue != null)
    {
      iconFrame.setVisibility(View.VISIBLE);
      iconBackground.setBackgroundResource(backgroundResource);
      icon.setImageResource(iconResource);
      iconText.setTextColor(textColor);
      iconText.setText(iconTextValue);
    }
    else
    {
      iconFrame.setVisibility(View.GONE);
    }

  }

  /**
   * Null when no reference was set or the activity is no longer available.
   */
  private Activity getActivity()
  {

    if (activityRef != null)
    {

      return activityRef.get();
    }

    return null;

  }

}
