// Stand-in for the container library's StateNotifier: the listeners told of ICC state changes. Without a
// container no state change happens, so the listeners are only kept.
package com.solmetro.gt.icc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StateNotifier {
    private static final StateNotifier INSTANCE = new StateNotifier();
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public static StateNotifier getInstance(Object owner) {
        return INSTANCE;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }
}
