// Stand-in for the container library's BaseUiView (its real code is not part of this app).
package com.solmetro.gd.ui.base_ui;

public class BaseUiView {
    protected void applyBranding() { }
}
