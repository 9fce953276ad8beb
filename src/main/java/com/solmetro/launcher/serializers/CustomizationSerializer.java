/*
 * Reads an icon customization response into a Customization holding an enable flag, a server
 * version and a list of CustomIcon objects. The payload sits under "IconCustomization", and each
 * entry of its optional "images" array goes to the CustomIcon constructor. Any JSON error falls
 * back to a disabled Customization with an empty version and no icons, so parsing never returns
 * null.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.models.Customization;
import com.solmetro.launcher.response.Serializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizationSerializer implements Serializer {

    private Customization parseCustomizationObject(JSONObject data) throws JSONException {

        // getJSONObject throws when the key is missing, and parseCustomization turns that into the
        // disabled default.
        final JSONObject custObj = data.getJSONObject("IconCustomization");
        if (custObj == null) {
            throw new JSONException("Invalid customization response format");
        }
        // parse whether customization is enabled
        final boolean enable = custObj.optBoolean("enable", false);
        final String serverVersion = custObj.optString("serverVersion", "");
        // optJSONArray gives null for a missing or non-array "images", and parseIcons maps that to
        // an empty list.
        List<CustomIcon> icons = parseIcons(custObj.optJSONArray("images"));

        return new Customization(enable, serverVersion, icons);
    }

    /**
     * A single malformed icon entry throws and discards the whole customization, not just that
     * icon.
     */
    private List<CustomIcon> parseIcons(JSONArray jsonIcons) throws JSONException {
        if (jsonIcons == null) {
            return Collections.emptyList();
        }

        final List<CustomIcon> icons = new ArrayList<>();
        for (int i = 0, n = jsonIcons.length(); i < n; i++) {
            icons.add(new CustomIcon(jsonIcons.getJSONObject(i)));
        }

        return icons;
    }

    private String encodeCustomization(Customization cust) {
        return null;
    }

    @Override
    public Object deserialize(final String data) {
        return parseCustomization(data);
    }

    public String serialize(Customization customization) {
        return encodeCustomization(customization);
    }

    @Override
    public String serialize(final Object data) {
        return serialize((Customization) data);
    }

    public Customization parseCustomization(String data) {
        try {
            return parseCustomizationObject(new JSONObject(data));
        } catch (JSONException e) {
            return new Customization(false, "", Collections.<CustomIcon>emptyList());
        }
    }
}
