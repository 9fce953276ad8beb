/*
 * Shows a screen saying that a third-party keyboard is blocked, with the title, message and button
 * text taken from the supplied UI data object. The button opens the system input-method picker so
 * the user can switch keyboards. The context must be an Activity, because the constructor casts it
 * to one. When UI customization is on, the button text takes the custom color.
 */
package com.solmetro.gd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.solmetro.gd.ndkproxy.ui.data.BBD3rdPartyKeyboardBlock;
import com.solmetro.gd.resources.R;
import com.solmetro.gd.ui.base_ui.GDView;

@SuppressLint("ViewConstructor")
public class GDAndroid3rdPartyKeyboardBlockedView extends GDView {

    private final BBD3rdPartyKeyboardBlock uiData;
    private final Activity mActivity;
    private final ViewCustomizer mViewCustomizer;
    private final Button settingsButton;

    public GDAndroid3rdPartyKeyboardBlockedView(Context context, ViewInteractor viewInteractor, BBD3rdPartyKeyboardBlock uiData, ViewCustomizer viewCustomizer) {
        super(context, viewInteractor, viewCustomizer);

        inflateLayout(R.layout.bbd_android_3rd_party_keyboard_blocked_view, this);

        this.uiData = uiData;
        // Throws ClassCastException if the view is built with a context that is not an Activity.
        mActivity = (Activity) context;
        mViewCustomizer = viewCustomizer;

        final String title = uiData.getLocalizedTitle();
        final String message = uiData.getLocalizedMessage();
        final String bottomButton = uiData.getLocalizedBottomButton();

        ((TextView) findViewById(R.id.android_3rd_party_keyboard_blocked_title)).setText(title);
        ((TextView) findViewById(R.id.android_3rd_party_keyboard_blocked_message)).setText(message);

        settingsButton = (Button) findViewById(R.id.android_3rd_party_keyboard_blocked_settings_button);
        settingsButton.setText(bottomButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openKeyboardSettings();
            }
        });
        rearrangeButton(settingsButton);

        // Must run after settingsButton is assigned, because the override below sets its text
        // color.
        applyUICustomization();
    }

    /**
     * Reaches InputMethodManager through the application context, and showInputMethodPicker lets
     * the user choose another keyboard.
     */
    private void openKeyboardSettings() {
        ((InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
    }

    @Override
    public void applyUICustomization() {
        super.applyUICustomization();

        if (mViewCustomizer.getGDCustomizedUI().isUICustomized()) {
            Integer color = mViewCustomizer.getGDCustomizedUI().getCustomUIColor();
            settingsButton.setTextColor(color);
        }
    }
}
