/*
 * Wraps a UI_MTD_PRIVACY event and builds the privacy view. Its message is the same parsed
 * disclaimer text that DisclaimerUI reads from ClientDefinedStrings.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.GDMTDPrivacyUIView;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;

public class MTDPrivacyUI extends BaseUI {

    private final ClientDefinedStrings messageHolder;

    public MTDPrivacyUI(long eventHandle,
                        ClientDefinedStrings clientDefinedStrings) {
        super(BBUIType.UI_MTD_PRIVACY, eventHandle);
        this.messageHolder = clientDefinedStrings;
    }

    public GDView createView(Context context, ViewInteractor viewInteractor, ViewCustomizer viewCustomizer) {
        return new GDMTDPrivacyUIView(context, viewInteractor, this, viewCustomizer);
    }

    /**
     * Delegates on every call, so the view sees whatever text the holder returns at that moment.
     */
    public String getParsedDisclaimerMessage() {
        return messageHolder.getParsedDisclaimerMessage();
    }
}
