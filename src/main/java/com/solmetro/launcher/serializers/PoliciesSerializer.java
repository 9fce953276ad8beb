/*
 * Parses policy JSON into a Policies object with markers keyed by an entry's "id" and boolean
 * options keyed by option name. Input may be an array of entries or a single entry. parsePolicies
 * tries the array form, then the object form, then falls back to Policies.EMPTY. Option names are
 * stored with their ".action." segment removed and written back with it restored. Serialization
 * writes a marker entry when the id is null and an options entry otherwise.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.response.Serializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoliciesSerializer implements Serializer {

    /**
     * A bad element is printed and skipped, so the other entries still load. All elements fill the
     * same two maps, so a repeated id or option name keeps the last value.
     */
    private Policies parsePoliciesArray(JSONArray policiesObj) {
        if (policiesObj == null) {
            return Policies.EMPTY;
        }

        final Map<String, Boolean> policiesList = new HashMap<>();
        final Map<String, String> markersList = new HashMap<>();
        for (int i = 0, n = policiesObj.length(); i < n; ++i) {
            try {
                final JSONObject current = policiesObj.getJSONObject(i);
                readPolicy(current, policiesList, markersList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new Policies(null, policiesList, markersList);
    }

    private Policies parsePoliciesObject(JSONObject item) {
        if (item == null) {
            return Policies.EMPTY;
        }

        final Map<String, Boolean> policiesList = new HashMap<>();
        final Map<String, String> markersList = new HashMap<>();
        try {
            readPolicy(item, policiesList, markersList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Policies(null, policiesList, markersList);
    }

    private void readPolicy(final JSONObject current, final Map<String, Boolean> options, final Map<String, String> markers) throws JSONException {
        // The id is removed before the keys are iterated so it is not read as an option. This also
        // changes the passed JSONObject.
        final String appKey = (String) current.remove("id");
        // An entry with a marker contributes only that marker, and its other keys are ignored.
        if (current.has("marker")) {
            markers.put(appKey, current.getString("marker"));
            return;
        }

        final Iterator iter = current.keys();
        while (iter.hasNext()) {
            final String key = (String) iter.next();
            // A value reading as 1 becomes true, and anything else becomes false. For example,
            // {"id":"x","com.a.action.b":1} adds "com.a.b" mapped to true.
            final Boolean value = current.optInt(key, 0) == 1;
            options.put(fromActionId(key), value);
        }
    }

    private JSONObject toMarkersJson(Policies source) {
        final JSONObject result = new JSONObject();
        // Only the first marker in the map's iteration order is written.
        final Map.Entry<String, String> marker = source.getMarkers().entrySet().iterator().next();
        try {

            result.put("id", marker.getKey());
            result.put("marker", marker.getValue());

        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Inserts ".action." before the last dotted segment, so "com.app.open" becomes
     * "com.app.action.open"; fromActionId reverses this.
     */
    private String toActionId(final String action) {
        final int i = action.lastIndexOf('.');
        return action.substring(0, i) + ".action." + action.substring(i + 1);
    }

    private JSONObject toPoliciesJson(Policies source) {
        final JSONObject result = new JSONObject();
        try {
            result.put("id", source.getId());
            for (Map.Entry<String, Boolean> policy : source.getPolicies().entrySet()) {
                result.put(toActionId(policy.getKey()), policy.getValue() ? 1 : 0);
            }

        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Removes the first '.action.' section from a policy key, the reverse of {@link #toActionId(String)}.
     *
     * @param humanUrl source string
     * @return prepared string
     */
    private String fromActionId(final String humanUrl) {
        return humanUrl.replaceFirst("\\.action\\.", ".");
    }

    @Override
    public Object deserialize(final String data) {
        return parsePolicies(data);
    }

    @Override
    public String serialize(final Object data) {
        return serialize((Policies) data);
    }

    /**
     * A null id selects the marker form. Otherwise each option is written with its boolean as 1 or
     * 0.
     */
    public String serialize(Policies obj) {
        return (obj.getId() == null ?
                toMarkersJson(obj) :
                toPoliciesJson(obj)).toString();
    }

    /**
     * Object text is not a valid JSONArray, so for single-entry input the first attempt throws and
     * the second handles it.
     */
    public Policies parsePolicies(String data) {
        try {
            return parsePoliciesArray(new JSONArray(data));
        } catch (JSONException e) {
        }
        try {
            return parsePoliciesObject(new JSONObject(data));
        } catch (JSONException e) {
        }
        return Policies.EMPTY;
    }
}
