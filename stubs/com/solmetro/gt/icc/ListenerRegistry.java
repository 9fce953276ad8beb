// Stand-in for the container library's ListenerRegistry (its real code is not part of this app).
package com.solmetro.gt.icc;

public class ListenerRegistry {
    public static ListenerRegistry getInstance() { return null; }
    public void register(IccListener p0) { }
}
