// Stand-in for the container library's UIEventDispatcher: hands an event to the screen it concerns.
package com.solmetro.gd.uimessages;

import com.solmetro.gd.screen.ScreenBase;

public final class UIEventDispatcher {
    public static void dispatch(UIEvent event, ScreenBase screen) {
        screen.setCallback(event);
    }
}
