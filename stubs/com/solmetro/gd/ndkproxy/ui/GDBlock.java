// Stand-in for the container library's GDBlock: the native side of a block screen. That native side is not part
// of this app, so a remote unlock request goes to the screen's native OK action (BBDUIHelper).
package com.solmetro.gd.ndkproxy.ui;

public final class GDBlock {
    public static void remoteUnlock(long handle) {
        BBDUIHelper.onOk(handle);
    }
}
