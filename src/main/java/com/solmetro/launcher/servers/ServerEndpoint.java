/*
 * Describes one server by URL and priority, plus a mutable last-used time in milliseconds. JSON
 * holds only url and priority, so an endpoint rebuilt from JSON starts with lastUsed at 0.
 * Equality and hash use url and priority and ignore lastUsed.
 */
package com.solmetro.launcher.servers;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerEndpoint {
    private final String url;
    private final int priority;
    private long lastUsed;

    ServerEndpoint(String url, int priority) {
        this.url = url;
        this.priority = priority;
    }

    public static ServerEndpoint fromJson(JSONObject object) {
        return new ServerEndpoint(
                object.optString("url"),
                object.optInt("priority")
        );
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("url", getUrl());
            json.put("priority", getPriority());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    long getLastUsed() {
        return lastUsed;
    }

    public String getUrl() {
        return url;
    }

    int getPriority() {
        return priority;
    }

    @Override
    public boolean equals(Object obj) {
        // Two endpoints with the same URL but different priorities compare unequal; lastUsed plays
        // no part.
        return obj != null &&
                obj instanceof ServerEndpoint &&
                ((ServerEndpoint) obj).getUrl().equals(this.getUrl()) &&
                ((ServerEndpoint) obj).getPriority() == this.getPriority();
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, priority);
    }
}
