/*
 * Describes the starting window UI, which has no native event behind it (handle 0). It builds a
 * starting view whose dynamics background is switched on or off by a flag.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.GDStartingView;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;

public class DynamicsBackgroundUI extends BaseUI {

    private boolean mDynamicsBackgroundEnabled;

    public DynamicsBackgroundUI() {
        // The no-argument constructor enables the dynamics background.
        this(true);
    }

    @Override
    public GDView createView(final Context context, final ViewInteractor viewInteractor, final ViewCustomizer viewCustomizer) {
        return new GDStartingView(context, viewInteractor, viewCustomizer, mDynamicsBackgroundEnabled);
    }

    public DynamicsBackgroundUI(boolean isProvisionSuccess) {
        super(BBUIType.UI_STARTING_WINDOW, 0);
        // The flag comes from the provision-success argument and is passed unchanged to
        // GDStartingView.
        mDynamicsBackgroundEnabled = isProvisionSuccess;
    }
}
