// Stand-in for the container library's GDView: a container screen view made with a view interactor (closes its
// dialog) and a view customizer (the app's UI customisation), which subclasses keep.
package com.solmetro.gd.ui.base_ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solmetro.gd.ui.ViewCustomizer;
import com.solmetro.gd.ui.ViewInteractor;

public class GDView extends BaseUiView {
    public GDView(Context context, ViewInteractor viewInteractor, ViewCustomizer viewCustomizer) {
        super(context, null);
    }

    /** Puts a lone button at the end of its row, as the container's screens place their action button. */
    protected void rearrangeButton(Button button) {
        if (button.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.END;
        }
    }

    public void applyUICustomization() {
    }
}
