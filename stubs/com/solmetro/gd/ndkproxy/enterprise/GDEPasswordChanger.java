// Stand-in for the container library's GDEPasswordChanger: the container password, which does not exist without
// the container; a change is refused with the container's message.
package com.solmetro.gd.ndkproxy.enterprise;

import com.solmetro.gd.messages.RemoteUnlockRequest;
import com.solmetro.gd.ndkproxy.native2javabridges.utils.UIDataResult;

import java.util.Collections;
import java.util.List;

public final class GDEPasswordChanger {
    private static final GDEPasswordChanger INSTANCE = new GDEPasswordChanger();

    public static GDEPasswordChanger getInstance() {
        return INSTANCE;
    }

    /** 0: no container password is set. */
    public static int getPasswordType() {
        return 0;
    }

    public static String getRetryTime() {
        return "0";
    }

    public List<String> getPolicyMessages() {
        return Collections.emptyList();
    }

    public UIDataResult setNewPassword(long handle, RemoteUnlockRequest request) {
        return new UIDataResult("Password change is not available");
    }
}
