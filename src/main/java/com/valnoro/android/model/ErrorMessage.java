package com.valnoro.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Error body of a failed call: the server's list of messages ({"messages":[{code,text,action}]}),
 * or a single message built from plain text.
 */
public class ErrorMessage extends BaseModel {

    private final List<ErrorDetail> messages = new ArrayList<>();

    /**
     * A JSON error body is split into its messages; any other text becomes one message with the
     * given code.
     */
    public static ErrorMessage createErrorMessage(String message, int code) {
        ErrorMessage errorMessage = new ErrorMessage();
        try {
            JSONArray array = new JSONObject(message).getJSONArray("messages");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                errorMessage.messages.add(new ErrorDetail(item.optInt("code", code), item.optString("text", null),
                        item.optString("action", null)));
            }
        } catch (JSONException | RuntimeException e) {
            errorMessage.messages.clear();
        }
        if (errorMessage.messages.isEmpty()) {
            errorMessage.messages.add(new ErrorDetail(code, message, null));
        }
        return errorMessage;
    }

    public List<ErrorDetail> getMessages() {
        return messages;
    }

    public String getDetailMessage() {
        return messages.isEmpty() ? null : messages.get(0).getText();
    }

    public String getDetailMessageWithErrorCode() {
        return messages.isEmpty() ? null : messages.get(0).getText() + " (" + messages.get(0).getCode() + ")";
    }
}
