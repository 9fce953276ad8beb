/*
 * Parses a presence answer entirely in the constructor, turning each element of "contacts" into a
 * Contact in array order.
 */
package com.solmetro.launcher.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A presence server answer: {"sequence", "expiry" (seconds), "contacts": [contact]}.
 */
public class Presence {
    private final long sequence;
    private final long expiry;
    private final List<Contact> contacts = new ArrayList<>();

    public Presence(JSONObject json) throws JSONException {
        // "sequence" is required and throws JSONException when missing; "expiry" defaults to 0.
        sequence = json.getLong("sequence");
        expiry = json.optLong("expiry", 0);
        JSONArray list = json.optJSONArray("contacts");
        // A missing "contacts" array leaves the list empty; an element that is not an object
        // throws.
        for (int i = 0; list != null && i < list.length(); i++) {
            contacts.add(new Contact(list.getJSONObject(i)));
        }
    }

    public long getSequence() {
        return sequence;
    }

    public long getExpiry() {
        return expiry;
    }

    public List<Contact> getContactList() {
        return contacts;
    }
}
