/*
 * Keeps settings as key/value pairs in one in-memory JSONObject, with typed getters that fall back
 * to defaults and setters that report success as a boolean. Every instance method is synchronized
 * on the instance, so reads and writes of the object do not interleave. Maps are stored as nested
 * JSON objects; getMap reads them back by passing each value through a converter picked from a
 * static table by the requested value class. Int sets are stored as JSON arrays, and the whole
 * state can be rebuilt from text with load and written out with toJson.
 */
package com.solmetro.launcher.storage3;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import com.solmetro.launcher.servers.CachedEndpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSettings implements Settings2 {

    /**
     * Set by both constructors, replaced as a whole by load, and never null after construction.
     */
    private JSONObject json;

    public JsonSettings() {
        json = new JSONObject();
    }

    /**
     * A null or malformed string gives an empty object instead of an exception.
     */
    public JsonSettings(String jsonValue) {
        load(jsonValue);
    }

    public static String optNullableString(JSONObject jsonObject, String key, String defaultValue) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give null
        // rather than the default. Any other value comes back as text, e.g. 5 becomes "5".
        if (jsonObject.isNull(key)) {
            return null;
        } else {
            return jsonObject.optString(key, defaultValue);
        }
    }

    /**
     * Every key is kept. A value the converter cannot read becomes a null entry instead of being
     * skipped, e.g. {"a":"x"} read with the Integer converter gives a→null.
     */
    private static <V extends Serializable> HashMap<String, V> readMap(JSONObject jsonObject, Converter<V> converter) {
        HashMap<String, V> map = new HashMap<>();

        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            map.put(key, converter.convert(jsonObject.opt(key)));
        }
        return map;
    }

    /**
     * Returns null instead of a partly filled object as soon as any entry cannot be put.
     */
    private static <V extends Serializable> JSONObject toJsonObject(Map<String, V> data) {
        JSONObject json = new JSONObject();

        try {
            // If one put throws, the loop stops and no partial result is returned.
            for (Map.Entry<String, V> entry : data.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    @Override
    public synchronized float getFloat(String name, float defaultValue) {
        // optDouble also reads numeric strings, and the result is narrowed to float, so precision
        // beyond float is lost.
        return (float) json.optDouble(name, defaultValue);
    }

    @Override
    public synchronized int getInt(String name, int defaultValue) {
        // optInt coerces numbers and numeric strings, so a stored 2.9 reads as 2.
        return json.optInt(name, defaultValue);
    }

    @Override
    public synchronized long getLong(String name, long defaultValue) {
        return json.optLong(name, defaultValue);
    }

    @Override
    public synchronized String toJson() {
        return json.toString();
    }

    @Override
    public synchronized String getString(String name, String defaultValue) {
        return optNullableString(json, name, defaultValue);
    }

    @Override
    public synchronized <V extends Serializable> HashMap<String, V> getMap(String key, Class<V> clazz) {
        try {
            // A missing key, or a value that is not a JSON object, makes getJSONObject throw, and
            // the method returns null rather than an empty map.
            return readMap(json.getJSONObject(key), (Converter<V>) converters.get(clazz));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public synchronized HashSet<Integer> getIntSet(String key) {
        try {
            JSONArray array = json.getJSONArray(key);
            HashSet<Integer> result = new HashSet<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // If any element cannot be read as an int, the whole set is discarded and null is
                // returned; duplicate values collapse into one.
                result.add(array.getInt(i));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public synchronized <T extends Serializable> boolean putValue(String key, T value) {
        try {
            // With org.json, putting a null value removes the key instead of storing JSON null.
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean putCollection(String key, Collection collection) {
        boolean result = false;
        try {
            // The elements are wrapped into a new JSON array that replaces whatever the key held
            // before.
            json.put(key, new JSONArray(collection));
            result = true;
        } catch (JSONException e) {
            //noop
        }
        return result;
    }

    @Override
    public synchronized <V extends Serializable> boolean putMap(String key, Map<String, V> map) {
        boolean result = false;
        try {
            JSONObject mapJson = toJsonObject(map);
            // A map that could not be fully converted leaves the key untouched and reports false.
            if (mapJson == null) {
                return false;
            }
            json.put(key, mapJson);
            result = true;
        } catch (JSONException e) {
            //noop
        }
        return result;
    }

    @Override
    public synchronized boolean putJsonObject(String key, JSONObject value) {
        boolean result = false;
        try {
            json.put(key, value);
            result = true;
        } catch (JSONException e) {
            //noop
        }
        return result;
    }

    @Override
    public synchronized boolean getBoolean(String name, boolean defaultValue) {
        return json.optBoolean(name, defaultValue);
    }

    @Override
    public synchronized JSONObject getJsonObject(String key) {
        return json.optJSONObject(key);
    }

    @Override
    public synchronized boolean remove(String key) {
        boolean result;
        try {
            // The key is kept with JSON null instead of being dropped, so getString returns null
            // for it and toJson still lists it as null.
            json.put(key, JSONObject.NULL);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Any parse failure silently resets the state to an empty object and discards the text.
     */
    protected synchronized void load(String jsonValue) {
        if (jsonValue == null) {
            json = new JSONObject();
        } else {
            try {
                json = new JSONObject(jsonValue);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
    }

    /**
     * Turns one raw JSON value into the map's value type, returning null when it cannot.
     */
    private interface Converter<T extends Serializable> {
        T convert(Object obj);
    }
    /**
     * Numbers are truncated toward zero, e.g. 3.7 and "3.7" both give 3.
     */
    private static class IntegerConverter implements Converter {
        public Integer parse(Object obj) {
            if (obj instanceof Integer) {
                return ((Integer) obj);
            } else if (obj instanceof Number) {
                return ((Number) obj).intValue();
            } else if (obj instanceof String) {
                // Accept floating point value as Integer.
                try {
                    return Double.valueOf((String) obj).intValue();
                } catch (NumberFormatException e) {
                }
            }
            return null;
        }

        public Integer convert(Object obj) {
            return parse(obj);
        }
    }

    private static class LongConverter implements Converter {
        public Long parse(Object obj) {
            if (obj instanceof Long) {
                return ((Long) obj);
            } else if (obj instanceof Number) {
                return ((Number) obj).longValue();
            } else if (obj instanceof String) {
                // Accept floating point value as Long.
                try {
                    // Strings are parsed as doubles first, so "1e3" gives 1000.
                    return Double.valueOf((String) obj).longValue();
                } catch (NumberFormatException e) {
                }
            }
            return null;
        }

        public Long convert(Object obj) {
            return parse(obj);
        }
    }

    private static class DoubleConverter implements Converter {
        public Double parse(Object obj) {
            if (obj instanceof Double) {
                return ((Double) obj);
            } else if (obj instanceof Number) {
                return ((Number) obj).doubleValue();
            } else if (obj instanceof String) {
                // Accept numeric string  as Double.
                try {
                    return Double.valueOf((String) obj);
                } catch (NumberFormatException e) {
                }
            }
            return null;
        }

        public Double convert(Object obj) {
            return parse(obj);
        }
    }

    private static class BooleanConverter implements Converter {

        public Boolean parse(Object obj) {
            if(obj instanceof Boolean) {
                return (Boolean)obj;
            } else if (obj instanceof String) {
                // Accept string value as Boolean.
                String val = (String)obj;
                // Only the words true and false, in any case, are accepted; other strings and
                // numbers such as 1 give null.
                if("true".equalsIgnoreCase(val)) {
                    return true;
                } else if("false".equalsIgnoreCase(val)) {
                    return false;
                }
            }
            return null;
        }

        public Boolean convert(Object obj) {
            return parse(obj);
        }
    }

    private static class EnumConverter implements Converter<CachedEndpoint> {

        public CachedEndpoint parse(Object obj) {
            // Only string values are passed to CachedEndpoint.fromJson; anything else gives null.
            if (obj instanceof String) {
                return CachedEndpoint.fromJson((String) obj);
            }
            return null;
        }

        @Override
        public CachedEndpoint convert(Object obj) {
            return parse(obj);
        }
    }

    private static class StringConverter implements Converter {

        public String parse(Object obj) {
            if(obj instanceof String) {
                return (String)obj;
            } else if(obj != null) {
                return String.valueOf(obj);
            }
            return null;
        }

        @Override
        public String convert(Object obj) {
            return parse(obj);
        }
    }

    /**
     * Keyed by the Class passed to getMap, filled once in the static block, and only read after
     * that.
     */
    private static Map<Class<?>, Converter<?>> converters;

    static {
        converters = new HashMap<>();
        converters.put(Boolean.class, new BooleanConverter());
        converters.put(Integer.class, new IntegerConverter());
        converters.put(Long.class, new LongConverter());
        converters.put(Double.class, new DoubleConverter());
        converters.put(String.class, new StringConverter());
        converters.put(CachedEndpoint.class, new EnumConverter());

    }
}
