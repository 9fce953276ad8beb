// Stand-in for the container library's ScreenRegistry (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui;

import com.solmetro.gd.screen.ScreenBase;

public class ScreenRegistry {
    public static ScreenBase getInstance() { return null; }
}
