/*
 * Describes one ordering entry as public final fields; a group holds its entries in childs, so a
 * whole ordering forms a tree of these items.
 */
package com.solmetro.launcher.models;

import java.util.List;

/**
 * One entry of the user's launcher ordering: an app (by identifier) or a named group of entries.
 */
public class OrderingItem {
    public enum Type { Application, Group }

    public final Type type;
    public final String name;
    public final boolean isSection;
    public final String appId;
    public final List<OrderingItem> childs;

    public OrderingItem(Type type, String name, boolean isSection, String appId, List<OrderingItem> childs) {
        this.type = type;
        this.name = name;
        this.isSection = isSection;
        this.appId = appId;
        this.childs = childs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderingItem)) return false;
        OrderingItem that = (OrderingItem) o;
        // Compares all five fields, recursing into childs through List.equals; the equal helper
        // lets null match only null.
        return type == that.type && isSection == that.isSection && equal(name, that.name)
                && equal(appId, that.appId) && equal(childs, that.childs);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes only type and appId, a subset of the fields equals compares, so equal items
        // always get the same hash; type must not be null here.
        return 31 * type.hashCode() + (appId == null ? 0 : appId.hashCode());
    }
}
