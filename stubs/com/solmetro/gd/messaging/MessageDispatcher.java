// Stand-in for the container library's MessageDispatcher (its real code is not part of this app).
package com.solmetro.gd.messaging;

import com.solmetro.gd.screen.ScreenBase;

public class MessageDispatcher {
    public static void dispatch(Object p0, ScreenBase p1) { }
    public static void sendMessage(ScreenBase screen, int message) { }
}
