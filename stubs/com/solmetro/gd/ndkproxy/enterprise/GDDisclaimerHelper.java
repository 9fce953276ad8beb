// Stand-in for the container library's GDDisclaimerHelper (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

public class GDDisclaimerHelper {
    public static Object getDisclaimerText() { return null; }
}
