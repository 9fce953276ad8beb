// Stand-in for the container library's GDEActivationManager (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

public class GDEActivationManager extends RuntimeException {
    public static GDEActivationManager getInstance() { return null; }
}
