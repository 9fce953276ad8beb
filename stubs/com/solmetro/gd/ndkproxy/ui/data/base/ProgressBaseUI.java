// Stand-in for the container library's ProgressBaseUI (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.data.base;

public class ProgressBaseUI {
    public boolean isMigrationFlow() { return false; }
}
