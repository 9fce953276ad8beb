/*
 * Parses a JSON object into an ItemList. Each element of its items array becomes an Items entry,
 * holding a guid and an annotating user address when those keys exist. A null string returns null.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.ItemList;
import com.valnoro.android.model.Items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListJsonParser {

    public static ItemList parse(String jsonStr) throws org.json.JSONException {
        if (jsonStr == null)
            return null;

        ItemList itemList = new ItemList();
        final JSONObject json = new JSONObject(jsonStr);

        // Without an items key setItems is never called, so the list keeps whatever value the new
        // ItemList starts with rather than an empty list.
        if(json.has("items"))
            itemList.setItems(parseItems(json.getJSONArray("items")));

        return itemList;
    }

    private static List<Items> parseItems(JSONArray json) throws org.json.JSONException {
        List<Items> items = new ArrayList<Items>();
        int numOfItems = json.length();
        for (int i = 0; i < numOfItems; i++) {
            Items item = new Items();
            JSONObject itemsJson = json.getJSONObject(i);
            if(itemsJson.has("guid"))
                item.setGuid(itemsJson.getString("guid"));

            if(itemsJson.has("annotatingUserAddress"))
                item.setAnnotatingUserAddress(itemsJson.getString("annotatingUserAddress"));

            items.add(item);
        }
        return items;
    }
}
