package com.solmetro.launcher.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Process-wide publish/subscribe hub. Observers are keyed by the published object's exact class
 * and a tag, and are held only through weak references. Callers must keep their own strong
 * reference, or the observer silently drops out.
 */
public class Observable {
    private static Observable INSTANCE = new Observable();

    public interface Observer<T> {
        void notifyObserver(T args);
    }

    public static class Event {
        public final String name;

        public Event(final String name) {
            this.name = name;
        }
    }

    // this keeps track of the observers so we can unregister them
    private WeakHashMap<Observer<?>, Integer> registeredObservers = new WeakHashMap<Observer<?>, Integer>();

    // indexed by event type, then tag
    private Map<Class, Map<String, List<WeakReference<Observer<?>>>>> observersByClass = new HashMap<Class, Map<String, List<WeakReference<Observer<?>>>>>();

    private Observable() {
        // nobody creates these but us
    }

    // singleton getter
    private static Observable getInstance() {
        return INSTANCE;
    }

    public static void publishEvent(final Event e) {
        // Events go out under Event.class, so observers subscribed with a subclass of Event never
        // receive them.
        getInstance().notifyObservers(e, Event.class, e.name);
    }

    public static <T> void unsubscribe(final Observer<T> observer) {
        getInstance().removeObserver(observer);
    }

    /**
     * A null tag is stored as "", the catch-all that receives every publication of cls whatever
     * its tag.
     */
    public static <T> void subscribe(final Observer<T> observer, Class<T> cls, String tag) {
        tag = tag == null ? "" : tag;
        getInstance().addObserver(observer, cls, tag);
    }

    /**
     * Observers run on the publishing thread with this monitor held. One that throws is logged and
     * unregistered. Its list entry is purged the next time that list is notified.
     */
    private synchronized <T> void dispatch(final Observer<T> o, final T object) {
        try {
            o.notifyObserver(object);
        } catch (Throwable ohWell) {
            LauncherLog.debugWithThrowable(this, "LAUNCHER_LIB", "", ohWell);
            registeredObservers.remove(o);
        }
    }

    // tag might be null, all listeners interested in all messages of the appropriate types should be notified
    private synchronized <T> void notifyObservers(final T object, final Class<T> cls, final String tag) {
        final Map<String, List<WeakReference<Observer<?>>>> tagsToListeners = observersByClass.get(cls);
        if (tagsToListeners == null) {
            // there are no observers tracking the types of thing being published. chill
            return;
        }

        // the catch-alls and the directed-tags-that-match(?)
        for (Iterator<Map.Entry<String, List<WeakReference<Observer<?>>>>> it = tagsToListeners.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<String, List<WeakReference<Observer<?>>>> entry = it.next();
            final List<WeakReference<Observer<?>>> listeners = entry.getValue();
            final String listenerTag = entry.getKey();

            // A non-empty tag matches only an equal published tag. A null published tag therefore
            // reaches only "" catch-all lists.
            if (!listenerTag.equals("") && !(listenerTag.equals(tag) && listeners != null)) {
                // we don't care about this listener
                continue;
            }

            // either listenerTag is "" (catch-all) or it equals the thing we're trying to publish, so rock.
            for (final Iterator<WeakReference<Observer<?>>> listenerIt = listeners.iterator(); listenerIt.hasNext(); ) {
                Observer<T> o;
                try {
                    // this could throw a ClassCastException if things weren't cool
                    o = (Observer<T>) listenerIt.next().get();
                } catch (ClassCastException badCast) {
                    throw new RuntimeException("bad cast in Observable " + badCast);
                }
                // Unsubscribing only clears registeredObservers; the weak reference is dropped
                // lazily here.
                if (o == null || !registeredObservers.containsKey(o)) {
                    // reference has gone cold, or entry has been removed
                    listenerIt.remove();
                } else {
                    // o != null, so all is good
                    dispatch(o, object);
                }
            }

            // Empty tag lists are removed, but the per-class map stays even when empty.
            if (listeners.isEmpty()) {
                // we've removed everything. clear out this entry
                it.remove();
            }
        }
    }

    /**
     * Matching uses object.getClass() exactly; supertypes and interfaces are not looked up. A null
     * object throws NullPointerException here.
     */
    public static <T> void publish(final T object, String tag) {
        final Class<T> cls = (Class<T>) object.getClass();
        getInstance().notifyObservers(object, cls, tag);
    }

    private synchronized <T> void removeObserver(final Observer<T> observer) {
        registeredObservers.remove(observer);
    }

    private synchronized <T> void addObserver(final Observer<T> observer, final Class<T> cls, final String tag) {
        registeredObservers.put(observer, Integer.valueOf(1));

        Map<String, List<WeakReference<Observer<?>>>> tagsToListeners = observersByClass.get(cls);
        if (tagsToListeners == null) {
            tagsToListeners = new HashMap<String, List<WeakReference<Observer<?>>>>();
            observersByClass.put(cls, tagsToListeners);
        }

        List<WeakReference<Observer<?>>> listeners = tagsToListeners.get(tag);
        if (listeners == null) {
            listeners = new ArrayList<WeakReference<Observer<?>>>();
            tagsToListeners.put(tag, listeners);
        }

        // Subscribing the same observer twice for one class and tag adds it twice, so it is
        // notified twice.
        listeners.add(new WeakReference(observer));
    }
}
