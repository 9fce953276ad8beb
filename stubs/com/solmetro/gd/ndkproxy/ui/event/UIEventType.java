// Stand-in for the container library's UIEventType (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.event;

public class UIEventType {
    public static int UI_OVERLAY_DETECTED;
}
