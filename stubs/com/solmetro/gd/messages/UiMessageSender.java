// Stand-in for the container library's UiMessageSender (its real code is not part of this app).
package com.solmetro.gd.messages;

import com.solmetro.gd.screen.ScreenBase;

public class UiMessageSender {
    public static void send(ScreenBase p0, int p1) { }
}
