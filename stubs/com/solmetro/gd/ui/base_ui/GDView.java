// Stand-in for the container library's GDView (its real code is not part of this app).
package com.solmetro.gd.ui.base_ui;

public class GDView {
    public void applyUICustomization() { }
}
