/*
 * Turns a JSON error response into an APIError. Serialization is not supported and throws.
 * parseError returns null for malformed JSON, or when there is no top-level "error" object or that
 * object has neither an "errorCode" nor a "code" field.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.response.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorSerializer implements Serializer {

    @Override
    public Object deserialize(final String data) {
        return parseError(data);
    }

    public String serialize(APIError obj) {
        throw new UnsupportedOperationException("No need for serialization");
    }

    @Override
    public String serialize(final Object data) {
        return serialize((APIError) data);
    }

    public APIError parseError(String data) {
        JSONObject errorObj;
        int code;
        try {
            final JSONObject mainObj = new JSONObject(data);
            if (!mainObj.has("error")) {
                return null;
            }
            errorObj = mainObj.getJSONObject("error");
            final String key;
            // "errorCode" wins when both keys are present. A non-numeric code becomes -1 through
            // optInt.
            if (errorObj.has("errorCode")) {
                key = "errorCode";
            } else if (errorObj.has("code")) {
                key = "code";
            } else {
                return null;
            }

            code = errorObj.optInt(key, -1);

        } catch (JSONException e) {
            return null;
        }

        // The message joins name and description: "Auth" and "bad token" give "Auth : bad token".
        // With only a name it ends in " : ", and with neither field it is empty.
        final StringBuilder msgBuilder = new StringBuilder();
        if (errorObj.has("name")) {
            msgBuilder.append(errorObj.optString("name")).append(" : ");
        }

        if (errorObj.has("description")) {
            msgBuilder.append(errorObj.optString("description"));
        }

        return APIError.Create(code, msgBuilder.toString());
    }
}
