// Stand-in for the container library's GDStartingView: the view of the container's DynamicsBackgroundUI screen. The container's own
// layouts for it are not part of this app, so it is an empty container view.
package com.solmetro.gd.ui;

import android.content.Context;

import com.solmetro.gd.ui.base_ui.GDView;

public class GDStartingView extends GDView {
    public GDStartingView(Context context, ViewInteractor viewInteractor, ViewCustomizer viewCustomizer, boolean dynamicsBackgroundEnabled) {
        super(context, viewInteractor, viewCustomizer);
    }
}
