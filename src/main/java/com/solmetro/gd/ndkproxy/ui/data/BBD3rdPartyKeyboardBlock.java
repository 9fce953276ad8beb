/*
 * Carries the three localized strings for the third-party keyboard warning screen and builds its
 * view. The strings are looked up through GDLocalizer once, in the constructor, and kept in
 * fields. The getters then return these cached values without any further lookup.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.GDAndroid3rdPartyKeyboardBlockedView;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;
import com.solmetro.gd.utils.GDLocalizer;

public class BBD3rdPartyKeyboardBlock extends BaseUI {
    private long mHandle;
    private String mLocalizedTitle;
    private String mLocalizedMessage;
    private String mLocalizedButton;

    public BBD3rdPartyKeyboardBlock(final long handle) {
        super(BBUIType.UI_ANDROID_3RD_PARTY_KEYBOARD_WARNING, handle);
        mHandle = handle;
        // Resolved once at construction, so a locale change after this point does not change these
        // strings.
        mLocalizedTitle = getLocalized3rdPartyKeyboardWarningTitleText();
        mLocalizedMessage = getLocalized3rdPartyKeyboardWarningMessageText();
        mLocalizedButton = getLocalized3rdPartyKeyboardWarningSettingsButtonText();
    }

    /**
     * Each lookup key is a fixed English phrase, and the constructor calls these three helpers
     * exactly once each.
     */
    private String getLocalized3rdPartyKeyboardWarningMessageText() {
        return GDLocalizer.getLocalizedString("Android 3rd Party Keyboard Message");
    }

    private String getLocalized3rdPartyKeyboardWarningSettingsButtonText() {
        return GDLocalizer.getLocalizedString("Android 3rd Party Keyboard Button");
    }

    private String getLocalized3rdPartyKeyboardWarningTitleText() {
        return GDLocalizer.getLocalizedString("Android 3rd Party Keyboard Title");
    }

    public GDView createView(final Context context, final ViewInteractor viewInteractor, final ViewCustomizer viewCustomizer) {
        // Passes this object to the view, which gives it access to the cached title, message and
        // button strings.
        return new GDAndroid3rdPartyKeyboardBlockedView(context, viewInteractor, this, viewCustomizer);
    }

    /**
     * Returns the text looked up under the "Android 3rd Party Keyboard Button" key.
     */
    public String getLocalizedBottomButton() {
        return mLocalizedButton;
    }

    public String getLocalizedMessage() {
        return mLocalizedMessage;
    }

    public String getLocalizedTitle() {
        return mLocalizedTitle;
    }
}
