// Stand-in for the container library's GDDisclaimerView: the view of the container's DisclaimerUI screen. The container's own
// layouts for it are not part of this app, so it is an empty container view.
package com.solmetro.gd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.base_ui.GDView;

public class GDDisclaimerView extends GDView {
    public GDDisclaimerView(Context context, ViewInteractor viewInteractor, BaseUI uiData, ViewCustomizer viewCustomizer) {
        super(context, viewInteractor, viewCustomizer);
    }
}
