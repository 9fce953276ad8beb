// Stand-in for the container library's ListenerRegistry (its real code is not part of this app).
package com.solmetro.gt.icc;

public class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    public static ListenerRegistry getInstance() { return INSTANCE; }
    public void register(IccListener listener) { }
}
