/*
 * Builds a CustomIcon by handing the parsed JSON object to the CustomIcon constructor. A JSON
 * error is printed and yields null.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.response.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomIconSerializer implements Serializer {

    @Override
    public Object deserialize(final String data) {
        return parseIcon(data);
    }

    public String serialize(CustomIcon icon) {
        return null;
    }

    @Override
    public String serialize(final Object data) {
        return serialize((CustomIcon) data);
    }

    /**
     * A JSONException from the text or from the CustomIcon constructor is caught here, so callers
     * only see null.
     */
    public CustomIcon parseIcon(String data) {
        try {
            final JSONObject obj = new JSONObject(data);

            return new CustomIcon(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
