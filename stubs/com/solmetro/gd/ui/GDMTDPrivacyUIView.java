// Stand-in for the container library's GDMTDPrivacyUIView: the view of the container's MTDPrivacyUI screen. The container's own
// layouts for it are not part of this app, so it is an empty container view.
package com.solmetro.gd.ui;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.base_ui.GDView;

public class GDMTDPrivacyUIView extends GDView {
    public GDMTDPrivacyUIView(Context context, ViewInteractor viewInteractor, BaseUI uiData, ViewCustomizer viewCustomizer) {
        super(context, viewInteractor, viewCustomizer);
    }
}
