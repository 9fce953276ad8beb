// Stand-in for the container library's BaseUI (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.data.base;

import android.content.Context;
import com.solmetro.gd.ui.base_ui.GDView;
import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;

public class BaseUI {
    public GDView createView(Context context, ViewInteractor viewInteractor, ViewCustomizer viewCustomizer) { return null; }
}
