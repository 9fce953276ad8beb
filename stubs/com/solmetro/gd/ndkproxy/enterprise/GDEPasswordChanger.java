// Stand-in for the container library's GDEPasswordChanger (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

import com.solmetro.gd.messages.RemoteUnlockRequest;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;

public class GDEPasswordChanger {
    private static final GDEPasswordChanger INSTANCE = new GDEPasswordChanger();

    public static GDEPasswordChanger getInstance() { return INSTANCE; }
    public static void getRetryTime() { }
    public static boolean getPasswordType() { return false; }
    public Object getPolicyMessages() { return null; }
    public UIDataResult setNewPassword(long p0, RemoteUnlockRequest p1) { return null; }
}
