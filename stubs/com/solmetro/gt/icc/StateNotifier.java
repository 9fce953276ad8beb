// Stand-in for the container library's StateNotifier (its real code is not part of this app).
package com.solmetro.gt.icc;

public class StateNotifier {
    public static StateNotifier getInstance(Object p0) { return null; }
    public void removeListener(StateListener p0) { }
    public void addListener(StateListener p0) { }
}
