// Stand-in for the container library's UiControlManager (its real code is not part of this app).
package com.solmetro.gd.ui_control;

import com.solmetro.gt.icc.UiEvent;

public class UiControlManager {
    private static final UiControlManager INSTANCE = new UiControlManager();

    public static UiControlManager getInstance() { return INSTANCE; }
    public void handleUiEvent(UiEvent event) { }
}
