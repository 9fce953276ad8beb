/*
 * Wraps a UI_DISCLAIMER event and builds its disclaimer view, taking the message text from the
 * injected ClientDefinedStrings.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.GDDisclaimerView;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;

public class DisclaimerUI extends BaseUI {
    /**
     * Queried on every getParsedDisclaimerMessage call rather than copied, so the text reflects
     * the holder at read time.
     */
    private final ClientDefinedStrings messageHolder;

    public DisclaimerUI(long eventHandle, ClientDefinedStrings clientDefinedStrings) {
        super(BBUIType.UI_DISCLAIMER, eventHandle);
        this.messageHolder = clientDefinedStrings;
    }

    public GDView createView(final Context context,
                             final ViewInteractor viewInteractor,
                             final ViewCustomizer viewCustomizer) {
        // Passes this wrapper to the view, giving the view access to the disclaimer text through
        // this object.
        return new GDDisclaimerView(context, viewInteractor, this,viewCustomizer);
    }

    public String getParsedDisclaimerMessage() {
        return messageHolder.getParsedDisclaimerMessage();
    }
}
