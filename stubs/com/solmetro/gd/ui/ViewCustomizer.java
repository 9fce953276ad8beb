// Stand-in for the container library's ViewCustomizer: the app's customisation of the container's views. The
// app sets none, so views keep their default look.
package com.solmetro.gd.ui;

public class ViewCustomizer {
    /** Whether the app customised the views, and its colour. */
    public static final class CustomizedUI {
        public boolean isUICustomized() {
            return false;
        }

        public Integer getCustomUIColor() {
            return null;
        }
    }

    private final CustomizedUI customizedUI = new CustomizedUI();

    public CustomizedUI getGDCustomizedUI() {
        return customizedUI;
    }
}
