// Stand-in for the container library's ActivationListener (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface ActivationListener {
    void onActivationResponse(int p0, Object p1, Object p2, String p3, String p4, boolean p5);
}
