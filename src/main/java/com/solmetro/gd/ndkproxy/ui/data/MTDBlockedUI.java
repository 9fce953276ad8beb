/*
 * Wraps a UI_BLOCK event together with a list of package info strings and builds the blocked view
 * from it.
 */
package com.solmetro.gd.ndkproxy.ui.data;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BaseUI;
import com.solmetro.gd.ui.GDMTDBlockedView;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MTDBlockedUI extends BaseUI {
    private List<String> packageInfoItems;

    public MTDBlockedUI(long eventHandle, String[] packageInfoItems) {
        super(BBUIType.UI_BLOCK, eventHandle);
        // Copies the array into a mutable list sized to its length. A null array throws
        // NullPointerException here, and an empty array yields an empty list.
        this.packageInfoItems = new ArrayList<>(packageInfoItems.length);
        Collections.addAll(this.packageInfoItems, packageInfoItems);
    }


    public GDView createView(final Context context, final ViewInteractor viewInteractor,
                             final ViewCustomizer viewCustomizer) {
        return new GDMTDBlockedView(context, viewInteractor, this, viewCustomizer);
    }

    /**
     * Returns the internal list itself, so any change a caller makes also changes this object's
     * state.
     */
    public List<String> getPackageInfoItems() {
        return packageInfoItems;
    }
}
