/*
 * Immutable record of one stored ordering: its id, the top-level ordering items, the time it was
 * updated and a marker, all public final fields.
 */
package com.solmetro.launcher.models;

import java.util.Date;
import java.util.List;

/**
 * The ordering record kept in the server JSON store.
 */
public class OrderingInfo {
    public final String id;
    public final List<OrderingItem> order;
    public final Date updateTime;
    public final String marker;

    public OrderingInfo(String id, List<OrderingItem> order, Date updateTime, String marker) {
        this.id = id;
        this.order = order;
        this.updateTime = updateTime;
        this.marker = marker;
    }
}
