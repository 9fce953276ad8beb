// Stand-in for the container library's BBDUIEventManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.event;

import com.solmetro.gd.ndkproxy.ui.data.base.BBDUIObject;

public class BBDUIEventManager {
    public static void sendMessage(BBDUIObject uiData, int messageType) { }
}
