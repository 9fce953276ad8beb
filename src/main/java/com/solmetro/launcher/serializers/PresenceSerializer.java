/*
 * Builds a Presence by passing the parsed JSON object to its constructor. Malformed JSON gives
 * null. Serialization is not supported and throws.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.models.Presence;
import com.solmetro.launcher.response.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceSerializer implements Serializer {

    @Override
    public Object deserialize(final String data) {
        return parsePresence(data);
    }

    public String serialize(Presence presence) {
        throw new UnsupportedOperationException("No need for serialization");
    }

    @Override
    public String serialize(final Object data) {
        return serialize((Presence) data);
    }

    /**
     * A JSONException thrown by the Presence constructor also yields null here.
     */
    public Presence parsePresence(String data) {
        try {
            return new Presence(new JSONObject(data));
        } catch (JSONException e) {
        }
        return null;
    }
}
