// Stand-in for the container library's BaseUI: a container screen object that makes its own view.
package com.solmetro.gd.ndkproxy.ui.data.base;

import android.content.Context;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;
import com.solmetro.gd.ui.base_ui.GDView;

public abstract class BaseUI extends BBDUIObject {
    protected BaseUI(BBUIType type, long eventHandle) {
        super(type, eventHandle);
    }

    public abstract GDView createView(Context context, ViewInteractor viewInteractor, ViewCustomizer viewCustomizer);
}
