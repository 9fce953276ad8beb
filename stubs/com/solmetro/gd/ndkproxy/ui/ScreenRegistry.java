// Stand-in for the container library's ScreenRegistry (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.screen.ScreenBase;

public class ScreenRegistry {
    private static final ScreenRegistry INSTANCE = new ScreenRegistry();

    public static ScreenRegistry getInstance() { return INSTANCE; }
}
