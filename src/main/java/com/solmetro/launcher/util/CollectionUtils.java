/*
 * Java 7 style functional interfaces plus helpers that filter, map, flatten and reorder
 * collections. The two filterNot methods and map build and return a new ArrayList. flatten appends
 * to the output list the caller passes in. forEachLive, move, retainAll and addAllIfContained
 * change the collection they are given.
 */
package com.solmetro.launcher.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CollectionUtils {
    public interface Consumer<T> {
        void accept(T t);
    }

    public interface Function<T, K> {
        K apply(T t);
    }

    /**
     * apply returns a boxed Boolean, so a null result makes the negation in the filters throw
     * NullPointerException when it is unboxed.
     */
    public interface Predicate<T> extends Function<T,Boolean> {}

    public static <T> Collection<T> filterNotCollection(Collection<T> collection, final Predicate<T> predicate) {
        final Collection<T> filtered = new ArrayList<>();
        for (T elem : collection) {
            if (!predicate.apply(elem)) {
                filtered.add(elem);
            }
        }
        return filtered;
    }

    /**
     * Elements of the raw inner lists are cast to T without a check, so a wrong element type only
     * fails when it is later read as T. For example, [[a, b], [c]] appends a, b, c to output in
     * that order.
     */
    public static <T> List<T> flatten(Collection<? extends List> collection, List<T> output) {
        for (List groups : collection) {
            for (Object group : groups) {
                output.add((T)group);
            }
        }
        return output;
    }

    public static <T, K> List<K> map(List<T> list, Function<T, K> function) {
        List<K> newList = new ArrayList<>();
        for (T var : list) {
            newList.add(function.apply(var));
        }
        return newList;
    }

    public static <T> List<T> filterNotList(List<T> list, final Predicate<T> predicate) {
        final List<T> filtered = new ArrayList<>();
        for (T elem : list) {
            if (!predicate.apply(elem)) {
                filtered.add(elem);
            }
        }
        return filtered;
    }

    /**
     * Cleared references are removed through the iterator, so the collection must support
     * Iterator.remove. Live referents go to the function in iteration order.
     */
    public static <T, K extends WeakReference<T>> void forEachLive(Collection<K> collection, Consumer<T> function) {
        Iterator<K> iterator = collection.iterator();
        while(iterator.hasNext()) {
            K ref = iterator.next();
            if (ref.get() == null) {
                iterator.remove();
            } else {
                function.accept(ref.get());
            }
        }
    }

    public static <T> void move(List<T> items, int fromIdx, int toIdx) {
        // The element is removed first, so toIdx indexes the shortened list. For example, [a, b,
        // c, d] with move(0, 2) removes a to give [b, c, d], then inserts it at 2 to give [b, c,
        // a, d].
        items.add(toIdx, items.remove(fromIdx));
    }

    public static <T> boolean retainAll(Collection<T> left, Collection<T> right) {
        return left.retainAll(right);
    }

    /**
     * Adds only those elements of right that left does not already contain. Filtering finishes
     * before any add, so repeats inside right are all added. For example, left [1, 2] and right
     * [2, 3, 3] leave left as [1, 2, 3, 3]. Returns true when left changed.
     */
    public static <T> boolean addAllIfContained(final Collection<T> left, Collection<T> right) {
        return left.addAll(filterNotCollection(right, new Predicate<T>() {
            @Override
            public Boolean apply(T elem) {
                return left.contains(elem);
            }
        }));
    }
}
