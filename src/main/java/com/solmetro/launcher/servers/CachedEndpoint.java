/*
 * Pairs a ServerEndpoint with the time, in milliseconds, at which it was cached. It round-trips
 * both as one JSON object: the endpoint's url and priority plus a "timestamp" key. An entry counts
 * as expired 24 hours after its timestamp.
 */
package com.solmetro.launcher.servers;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedEndpoint implements Serializable {
    private ServerEndpoint endpoint;
    private long timestamp;

    CachedEndpoint(ServerEndpoint endpoint, long timestamp) {
        this.endpoint = endpoint;
        this.timestamp = timestamp;
    }

    /**
     * Returns null, after printing the stack trace, when the string is not valid JSON. A missing
     * timestamp reads as 0, which makes the entry expired at once.
     */
    public static CachedEndpoint fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);

            return new CachedEndpoint(
                    ServerEndpoint.fromJson(object),
                    object.optLong("timestamp", 0)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    boolean isExpired() {
        // toHours truncates, so an age of 23 h 59 min gives 23 and still counts as fresh, while an
        // age of exactly 24 h expires.
        return TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - timestamp) >= 24;
    }

    ServerEndpoint getEndpoint() {
        return endpoint;
    }

    public String toJson() {
        JSONObject json = getEndpoint().toJson();

        try {
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
}
