/*
 * Converts an ordering record (an id, an ordered list of items, an update time and a sync marker)
 * to and from JSON. Items and the time are delegated to the OrderingItem and Date serializers from
 * the registry. Each item travels as a JSON string inside "OrderedList" rather than as a nested
 * object. Parse errors give null.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.models.OrderingInfo;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.response.Serializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingInfoSerializer implements Serializer {

    /**
     * Both delegates are resolved in the constructor, so the registry must hold JSON serializers
     * for OrderingItem and Date before this class is built.
     */
    private final Serializer<OrderingItem> itemSerializer;
    private final Serializer<Date> dateSerializer;

    public OrderingInfoSerializer() {
        itemSerializer = Serializer.REGISTRY.find(OrderingItem.class, ContentType2.JSON);
        dateSerializer = Serializer.REGISTRY.find(Date.class, ContentType2.JSON);
    }

    private OrderingInfo parseOrderingInfoObject(JSONObject mainObj) throws JSONException {

        // "OrderedList", "id", "UpdateTime" and "SyncMarker" are all required. A missing one
        // throws, and parseOrderingInfo returns null.
        final JSONArray orderListObj = mainObj.getJSONArray("OrderedList");

        final List<OrderingItem> order = new ArrayList<>();
        final String id = mainObj.getString("id");

        // parse order object
        for (int i = 0; i < orderListObj.length(); i++) {
            // An item the delegate cannot parse comes back null and is left out, so the parsed
            // list can be shorter than the array.
            final OrderingItem item = itemSerializer.deserialize(orderListObj.getString(i));
            if (item != null) {
                order.add(item);
            }
        }

        // parse update time
        final Date updateTime = dateSerializer.deserialize(mainObj.getString("UpdateTime"));

        // parse sync marker
        final String marker = mainObj.getString("SyncMarker");

        return new OrderingInfo(id, order, updateTime, marker);
    }

    /**
     * UpdateTime is written as the Date delegate's string, which parsing hands back to the same
     * delegate. A JSONException stops the writes and keeps the fields put so far.
     */
    private JSONObject toJsonObject(OrderingInfo orderingInfo) {
        final JSONObject result = new JSONObject();
        try {
            result.put("id", orderingInfo.id);
            result.put("UpdateTime", dateSerializer.serialize(orderingInfo.updateTime));
            result.put("SyncMarker", orderingInfo.marker);

            final JSONArray itemsArray = new JSONArray();
            for (OrderingItem item : orderingInfo.order) {
                itemsArray.put(itemSerializer.serialize(item));
            }
            result.put("OrderedList", itemsArray);
        } catch (JSONException e) {
        }
        return result;
    }

    @Override
    public Object deserialize(final String data) {
        return parseOrderingInfo(data);
    }

    @Override
    public String serialize(final Object data) {
        return serialize((OrderingInfo) data);
    }

    public String serialize(OrderingInfo orderingInfo) {
        return toJsonObject(orderingInfo).toString();
    }

    public OrderingInfo parseOrderingInfo(String data) {
        try {
            return parseOrderingInfoObject(new JSONObject(data));
        } catch (JSONException e) {
        }
        return null;
    }
}
