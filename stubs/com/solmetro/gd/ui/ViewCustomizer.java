// Stand-in for the container library's ViewCustomizer (its real code is not part of this app).
package com.solmetro.gd.ui;

public class ViewCustomizer {
    public boolean getGDCustomizedUI() { return false; }
}
