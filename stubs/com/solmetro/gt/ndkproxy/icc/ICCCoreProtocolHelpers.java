// Stand-in for the container library's ICCCoreProtocolHelpers (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc;

public class ICCCoreProtocolHelpers {
    public static void setRemotePublicDHKey(GTContainerCrypto p0, Object p1) { }
}
