// Stand-in for the container library's UiScreenRegistry (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.screen.ScreenBase;

public class UiScreenRegistry {
    private static final UiScreenRegistry INSTANCE = new UiScreenRegistry();

    public static UiScreenRegistry getInstance() { return INSTANCE; }
    public ScreenBase getScreen(UiScreen uiScreen) { return null; }
}
