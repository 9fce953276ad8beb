// Stand-in for the container library's GDDisclaimerHelper: the disclaimer text of the container policy (none here).
package com.solmetro.gd.ndkproxy.enterprise;

public final class GDDisclaimerHelper {
    public static String getDisclaimerText() {
        return "";
    }
}
