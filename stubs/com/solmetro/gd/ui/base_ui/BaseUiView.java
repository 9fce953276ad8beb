// Stand-in for the container library's BaseUiView: the base of the container's own screens' views, a FrameLayout
// bound to the UiControlManager. Subclasses inflate their layout, then prepare, brand and finish their views.
package com.solmetro.gd.ui.base_ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solmetro.gd.ui_control.UiControlManager;

public class BaseUiView extends FrameLayout implements View.OnClickListener {
    protected final UiControlManager uiControlManager;
    private boolean fullScreen;

    public BaseUiView(Context context, UiControlManager manager) {
        super(context);
        this.uiControlManager = manager;
    }

    protected void configure(boolean fullScreen) {
        this.fullScreen = fullScreen;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                fullScreen ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
    }

    protected View inflateLayout(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(layoutId, parent, true);
    }

    protected void prepareViews() {
    }

    protected void applyBranding() {
    }

    protected void completeInitialization() {
        setFocusable(fullScreen);
    }

    @Override
    public void onClick(View view) {
    }
}
