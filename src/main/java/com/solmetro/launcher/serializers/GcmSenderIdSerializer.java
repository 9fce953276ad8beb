/*
 * Maps a sender id response to GetGCMSenderIDResponse and back, using the shape
 * {"respBody":{"senderId":...}} in both directions. Parsing returns null if either key is missing
 * or the text is not JSON. Serialization returns whatever object was built if a JSONException
 * occurs.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.response.Serializer;
import com.solmetro.launcher.uemcore.model.GetGCMSenderIDResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmSenderIdSerializer implements Serializer {

    /**
     * getString throws when "senderId" is absent, so a body without it makes parseResponse return
     * null.
     */
    private GetGCMSenderIDResponse parseResponseObject(JSONObject obj) throws JSONException {
        final JSONObject respBodyObj = obj.getJSONObject("respBody");
        return new GetGCMSenderIDResponse(respBodyObj.getString("senderId"));
    }

    @Override
    public Object deserialize(final String data) {
        return parseResponse(data);
    }

    public String serialize(GetGCMSenderIDResponse response) {
        final JSONObject mainObj = new JSONObject();
        final JSONObject respObj = new JSONObject();
        try {
            respObj.put("senderId", response.getGCMSenderID());
            mainObj.put("respBody", respObj);
        } catch (JSONException e) {
        }
        return mainObj.toString();
    }

    @Override
    public String serialize(final Object data) {
        return serialize((GetGCMSenderIDResponse) data);
    }

    public GetGCMSenderIDResponse parseResponse(String data) {
        try {
            return parseResponseObject(new JSONObject(data));
        } catch (JSONException e) {
        }
        return null;
    }
}
