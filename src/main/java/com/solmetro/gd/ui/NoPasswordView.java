/*
 * Builds the notice screen telling the user that a password is no longer required. It inflates its
 * layout and shows a disabled, non-focusable password field whose hint carries the message, next
 * to an OK button that forwards clicks to the given screen's onOk. After that wiring, it applies
 * branding, prepares the views and completes initialization, in that order.
 */
package com.solmetro.gd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.gd.R;
import com.solmetro.gd.client.GDClient;
import com.solmetro.gd.ndkproxy.ui.BBDUILocalizationHelper;
import com.solmetro.gd.ndkproxy.ui.data.NoPasswordNotificationScreen;
import com.solmetro.gd.ui.base_ui.BaseUiView;
import com.solmetro.gd.ui_control.UiControlManager;
import com.solmetro.gd.utils.LocalizedStrings;

/**
 *
 * @description View shown when we have no password support
 */
@SuppressLint("ViewConstructor")
public final class NoPasswordView extends BaseUiView
{
    public NoPasswordView(final Context context, final UiControlManager manager, final NoPasswordNotificationScreen screen)
    {
        super(context, manager);

        configure(true);
        inflateLayout(R.layout.bbd_nopassword_notification_view, NoPasswordView.this);

        final EditText fieldView = (EditText) this.findViewById(R.id.COM_GOOD_GD_NO_PASSWORD_FIELD);
        final Button okButton = (Button) this.findViewById(R.id.COM_GOOD_GD_OK_BUTTON);

        // Disabling the field and removing its focus keeps the user from typing, so the field
        // serves only to display the localized hint.
        fieldView.setEnabled(false);
        fieldView.setFocusable(false);
        fieldView.setHint(LocalizedStrings.localize("Password no longer required"));
        okButton.setText(BBDUILocalizationHelper.getLocalizedOk());
        okButton.setEnabled(true);

        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The view does not close itself; the screen object decides what happens after OK
                // is pressed.
                screen.onOk();
            }
        });

        applyBranding();
        prepareViews();
        completeInitialization();
    }

    @Override
    protected void applyBranding()
    {
        GDClient instance = GDClient.getInstance();
        // With branding off, the method returns early and every element keeps the look defined in
        // the inflated layout.
        if (!instance.isBrandingEnabled()) {
            return;
        }

        //Change app logo
        ImageView appLogoView = (ImageView)this.findViewById(R.id.gd_app_logo);
        // Each branded element is looked up and changed only if the layout contains it, so a
        // layout without one of these ids still works.
        if (appLogoView != null) {
            appLogoView.setImageDrawable(instance.getAppLogo());
        }

        //Change bottom line label text color
        TextView bottomActionLabel = (TextView) this.findViewById(R.id.gd_bottom_line_action_label);
        if (bottomActionLabel != null) {
            bottomActionLabel.setTextColor(instance.getBrandColor());
        }

        //Change bottom line background color
        View bottomLineView = findViewById(R.id.gd_bottom_line);
        if (bottomLineView != null)
        {
            bottomLineView.setBackgroundColor(instance.getBrandColor());
        }

        //Show branded secure logo
        ImageView secureLogoView = (ImageView)this.findViewById(R.id.gd_secure_logo);
        if (secureLogoView != null) {
            // Only the branded path shows the secure logo; otherwise its visibility stays as the
            // layout sets it.
            secureLogoView.setVisibility(View.VISIBLE);
        }
    }
}
