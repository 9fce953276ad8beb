// Stand-in for the container library's GDEPasswordUnlock (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

public class GDEPasswordUnlock {
    public static GDEPasswordUnlock getInstance() { return null; }
}
