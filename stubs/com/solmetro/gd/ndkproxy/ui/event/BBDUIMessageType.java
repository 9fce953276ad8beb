// Stand-in for the container library's BBDUIMessageType (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.event;

public class BBDUIMessageType {
    public static int MSG_UI_CANCEL;
}
