/*
 * Pretty-prints JSONObject and JSONArray trees as indented text for logging, with values that look
 * private passed through LauncherLog.describe instead. Masking applies in three cases: to keys
 * that are emails or start with "sip:", to scalar values under keys listed in sensitiveKeys or
 * under email keys, and to string values starting with "sip" or matching the email pattern. A
 * container with one entry stays on one line. Larger containers put each entry on its own line,
 * indented two spaces per level. A JSONException while reading makes either public toJson return
 * null.
 */
package com.solmetro.launcher.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Keys whose scalar values are always masked. A trimmed key matches when it equals an entry
     * exactly or in all lowercase, so "DisplayName" and "displayname" are masked but "DISPLAYNAME"
     * is not.
     */
    final static String[] sensitiveKeys = { "X-Good-GD-AuthToken", "X-Good-GNP-Token", "token", "id", "message",
                                        "sipaddress", "Account", "SearchKey", "icon", "Contacts", "presence",
                                        "secondarypresence", "userid", "Photo", "iconChKey", "chKey",
                                        "lastModifiedTime", "senderId", "marker", "image", "DisplayName", "GivenName",
                                        "Surname", "WeddingAnniversary", "SyncMarker", "URL", "uri"};


    /**
     * Built on first use inside the synchronized isNotSensitiveKey.
     */
    private static Set<String> lowerCaseKeys = null;

    public static String toJson(JSONArray item) {
        try {
            return arrayToJson(item, 0);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Objects and arrays recurse. A string is redacted and then quoted. Any other value is quoted
     * from its toString, so the number 5 comes out as "5".
     */
    private static String valueToJson(Object o, int indent) throws JSONException {
        if (o instanceof JSONObject) {
            return objectToJson((JSONObject)o, indent);
        } else if (o instanceof JSONArray) {
            return arrayToJson((JSONArray) o, indent);
        } else if (o instanceof String) {
            o = redactValue((String)o);
        }
        return JSONObject.quote(o.toString());
    }

    private static String redactValue(String o) {
        return o.startsWith("sip")
                || CommUtils.isEmail(o) ? LauncherLog.describe(o) : o;
    }

    private static String arrayToJson(JSONArray array, int level) throws JSONException {
        if (array == null) {
            return null;
        } else if (array.length() == 0) {
            return "[]";
        } else if (array.length() == 1) {
            // A single element stays at the current level because no line break comes before it,
            // giving output like "[\"x\"]".
            return "[" + valueToJson(array.get(0), level) + "]";
        } else {

            List<String> formatedValues = new ArrayList<>(array.length());
            for (int i = 0, size = array.length(); i < size; ++i) {
                Object value = array.get(i);
                formatedValues.add(valueToJson(value, level + 1));
            }

            // new String(new char[n]) is n NUL characters, each replaced by two spaces, so level 2
            // gives four spaces.
            String indentstr = new String(new char[level]).replace("\0", "  ");
            String indentstr2 = new String(new char[level + 1]).replace("\0", "  ");
            StringBuilder builder = new StringBuilder();
            builder.append("[\n");
            builder.append(indentstr2);
            // At level 0, [1, 2] becomes "[", then "  \"1\",", then "  \"2\"", then "]" on
            // separate lines.
            builder.append(TextUtils.join(",\n" + indentstr2, formatedValues));
            builder.append("\n");
            builder.append(indentstr);
            builder.append("]");

            return builder.toString();
        }
    }

    public static String toJson(JSONObject item) {
        try {
            return objectToJson(item, 0);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String objectToJson(JSONObject object, int level) throws JSONException {
        if (object == null) {
            return null;
        } else if (object.length() == 0) {
            return "{}";
        } else {
            //1. keys are converted to string
            //2. values are converted to json -> string
            if (object.length() == 1) {
                // length() is 1 here, so next() always returns a key.
                String tag = object.keys().next(); //only one key
                StringBuilder builder = new StringBuilder();
                builder.append("{").append(keyValueToJson(tag, object.get(tag), level)).append("}");
                return builder.toString();
            } else {
                // Entries follow the order of JSONObject's keys() iterator, and nested values are
                // built one level deeper.
                List<String> formatedValues = new ArrayList<>(object.length());
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    formatedValues.add(keyValueToJson(key, object.get(key), level + 1));
                }

                String indentstr = new String(new char[level]).replace("\0", "  ");
                String indentstr2 = new String(new char[level + 1]).replace("\0", "  ");
                StringBuilder builder = new StringBuilder();
                builder.append("{\n");
                builder.append(indentstr2);
                builder.append(TextUtils.join(",\n" + indentstr2, formatedValues));
                builder.append("\n");
                builder.append(indentstr).append("}");

                return builder.toString();
            }
        }
    }

    /**
     * A key that is an email, or starts with "sip:", is masked. An email key also forces its
     * scalar value to be masked. Nested objects and arrays are formatted at the given level, and
     * their inner keys get their own checks.
     */
    private static String keyValueToJson(String key, Object value, int level) throws JSONException {
        String formattedKey = key;
        boolean sensitiveData = CommUtils.isEmail(key);
        if (key.startsWith("sip:") || sensitiveData) {
            formattedKey = LauncherLog.describe(key);
        }

        Object formattedValue = value;
        if (value instanceof JSONObject) {
            formattedValue = objectToJson((JSONObject) value, level);
        } else if (value instanceof JSONArray) {
            formattedValue = arrayToJson((JSONArray) value, level);
        } else {
            if (isNotSensitiveKey(key.trim()) && !sensitiveData) {
                formattedValue = value instanceof String ? redactValue((String) value) : value.toString();
            } else {
                formattedValue = LauncherLog.describe(value.toString());
            }
            // Scalars are always quoted, so numbers and booleans appear as strings in the output.
            formattedValue = JSONObject.quote(formattedValue.toString());
        }

        StringBuilder itemBuilder = new StringBuilder();
        itemBuilder.append(JSONObject.quote(formattedKey)).append(":").append(formattedValue);

        return itemBuilder.toString();
    }

    /**
     * Synchronized so the lookup set is built once and every caller sees it fully populated.
     */
    private static synchronized boolean isNotSensitiveKey(String key) {

        if (lowerCaseKeys == null) {
            lowerCaseKeys = new HashSet<>();
            for (String sk : sensitiveKeys) {
                lowerCaseKeys.add(sk);
                lowerCaseKeys.add(sk.toLowerCase(Locale.US));
            }
        }

        return !lowerCaseKeys.contains(key);
    }
}
