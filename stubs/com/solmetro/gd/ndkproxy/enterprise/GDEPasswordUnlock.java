// Stand-in for the container library's GDEPasswordUnlock (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

import com.solmetro.gd.messages.LoginMsg;

public class GDEPasswordUnlock {
    private static final GDEPasswordUnlock INSTANCE = new GDEPasswordUnlock();

    public static GDEPasswordUnlock getInstance() { return INSTANCE; }
    public void submitMatchingBiometry(long p0) { }
    public void handleClientUnlockRequest(long p0, LoginMsg p1) { }
}
