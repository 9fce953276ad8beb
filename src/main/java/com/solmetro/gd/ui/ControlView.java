package com.solmetro.gd.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.ui_control.UiControlManager;

@SuppressLint("ViewConstructor")
public final class ControlView extends BaseView
{
    /**
     * Package-private, so classes in com.solmetro.gd.ui can reach the screen this view serves.
     */
    ScreenBase handler;

    public ControlView(final Context context, final UiControlManager manager, final ScreenBase screenBase)
    {
        super(context, manager);
        this.handler = screenBase;
    }
}
