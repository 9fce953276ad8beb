/*
 * Reads and writes a tree of ordering items keyed by "Type". Group nodes carry a "Name" and may
 * nest child objects under "OrderedList", which are parsed recursively. Every other type becomes
 * an Application item with an "App ID" and a section flag. Serialization writes all fields for
 * every node, and children only when there are any. A JSON error anywhere in the tree gives null.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.response.Serializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderingItemSerializer implements Serializer {

    /**
     * Only the integer 1 marks a section. Any other number does not, and a missing value throws.
     */
    private OrderingItem parseApplicationItem(JSONObject obj) throws JSONException {
        // determine if this is section
        final Boolean isSection = obj.getInt("ISASection") == 1;
        final String humanAppId = obj.getString("App ID");

        return new OrderingItem(OrderingItem.Type.Application, null, isSection, humanAppId, Collections.<OrderingItem>emptyList());
    }

    /**
     * Children here are nested JSON objects, unlike OrderingInfo, which stores its top-level items
     * as strings.
     */
    private OrderingItem parseGroupItem(JSONObject obj) throws JSONException {
        final String name = obj.getString("Name");
        final List<OrderingItem> items = new ArrayList<>();
        // parse and store children in this group item
        if (obj.has("OrderedList")) {
            final JSONArray jsonChilds = obj.getJSONArray("OrderedList");
            for (int j = 0; j < jsonChilds.length(); j++) {
                items.add(parseItemObject(jsonChilds.getJSONObject(j)));
            }
        }

        return new OrderingItem(OrderingItem.Type.Group, name, false, null, items);
    }

    /**
     * Recurses through childs, so the tree keeps its shape when parsed back. A Group with no
     * children omits "OrderedList", which parseGroupItem reads as an empty list.
     */
    private JSONObject toJsonObject(OrderingItem root) {
        final JSONObject json = new JSONObject();
        try {
            json.put("Type", root.type.toString());
            json.put("Name", root.name);
            json.put("App ID", root.appId);
            // isSection is written as 1 or 0
            json.put("ISASection", root.isSection ? 1 : 0);
            if (root.childs.size() > 0) {
                final JSONArray childsArray = new JSONArray();
                for (OrderingItem child : root.childs) {
                    childsArray.put(toJsonObject(child));
                }
                json.put("OrderedList", childsArray);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    private OrderingItem parseItemObject(JSONObject obj) throws JSONException {
        final OrderingItem parsed;
        // Type must name an OrderingItem.Type constant exactly. Anything other than Group is
        // parsed as an application item.
        if (OrderingItem.Type.valueOf(obj.getString("Type")) == OrderingItem.Type.Group) {
            parsed = parseGroupItem(obj);
        } else {
            parsed = parseApplicationItem(obj);
        }
        return parsed;
    }

    @Override
    public Object deserialize(final String data) {
        return parseOrderingItem(data);
    }

    @Override
    public String serialize(final Object data) {
        return serialize((OrderingItem) data);
    }

    public String serialize(OrderingItem obj) {
        return toJsonObject(obj).toString();
    }

    public OrderingItem parseOrderingItem(String data) {
        try {
            return parseItemObject(new JSONObject(data));
        } catch (JSONException e) {
        }
        return null;
    }
}
