// Stand-in for the container library's UiMessageDispatcher (its real code is not part of this app).
package com.solmetro.gd.messages;

import com.solmetro.gd.screen.ScreenBase;

public class UiMessageDispatcher {
    public static void dispatch(ScreenBase p0, int p1) { }
}
