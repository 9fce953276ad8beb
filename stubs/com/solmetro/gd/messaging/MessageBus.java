// Stand-in for the container library's MessageBus (its real code is not part of this app).
package com.solmetro.gd.messaging;

import com.solmetro.gd.screen.ScreenBase;

public class MessageBus {
    public static void send(ScreenBase p0, int p1) { }
}
