/*
 * Base for sources that hold items and push a changed collection to each registered listener.
 */
package com.solmetro.launcher.sections;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

abstract public class ChangeNotifier<T> {

    /**
     * A LinkedHashSet ignores duplicate registrations and notifies listeners in the order they
     * were first added.
     */
    Set<Listener<T>> listeners = new LinkedHashSet<>();

    abstract public Collection<T> getItems();

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    protected void notifyListeners(Collection<T> updated) {
        for (Listener<T> listener : listeners) {
            listener.onChanged(updated);
        }
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    public interface Listener<T> {
        void onChanged(Collection<T> updated);
    }
}
