package com.valnoro.connectors.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of all server JSON objects. Besides the Jackson bean fields of a subclass, an object can
 * carry the response text it was read from and a lazy attribute map: the "...Cached" subclasses
 * read their getters from that map through {@link #getFromMapAndUpdateAttribute()}.
 */
public class BaseJson implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    private String json;
    @JsonIgnore
    private Map<String, Object> map;

    @JsonIgnore
    public String getJson() {
        return json;
    }

    @JsonIgnore
    public void setJson(String json) {
        this.json = json;
    }

    /**
     * The attribute map; for an object read by Jackson it is built on first use from the json
     * text, or from the object's own properties when it has no text.
     */
    @JsonIgnore
    public Map<String, Object> getMap() {
        if (map == null) {
            Object parsed = json != null ? JSONValue.parse(json) : null;
            if (parsed instanceof Map) {
                map = (Map<String, Object>) parsed;
            } else {
                map = new JSONObject(JacksonContextResolver.getSharedMapper().convertValue(this, Map.class));
            }
        }
        return map;
    }

    @JsonIgnore
    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    /**
     * JSON text of this object. For a map-backed object the map is written with the values of the
     * properties that were read or set since on top.
     */
    public String writeJson() {
        try {
            if (map == null) {
                return JacksonContextResolver.getSharedMapper().writeValueAsString(this);
            }
            Map<String, Object> merged = new LinkedHashMap<String, Object>(map);
            merged.putAll(JacksonContextResolver.getSharedMapper().convertValue(this, Map.class));
            return JSONValue.toJSONString(merged);
        } catch (Exception e) {
            throw new IllegalStateException("JSON marshalling failed", e);
        }
    }

    /**
     * Value of the property whose getter calls this method (getRoom gives "room"). A value set on
     * the field wins; otherwise the map entry is converted to the getter's type and stored in the
     * field, so later calls and setters work on the field.
     */
    protected Object getFromMapAndUpdateAttribute() {
        String method = new Throwable().getStackTrace()[1].getMethodName();
        String prop = method.startsWith("is") ? method.substring(2) : method.substring(3);
        prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
        Field field = findField(getClass(), prop);
        try {
            if (field != null && !field.getType().isPrimitive() && field.get(this) != null) {
                return field.get(this);
            }
            Object raw = map == null ? null : map.get(prop);
            Object value = convert(raw, getClass().getMethod(method).getGenericReturnType());
            if (field != null && value != null && !field.getType().isPrimitive()) {
                field.set(this, value);
            }
            return value;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read attribute " + prop, e);
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Converts a json-smart value to the given type: numbers, dates (epoch millis or ISO text),
     * enums by name, nested objects (to their cached class where one exists, honouring "@class")
     * and collections element by element.
     */
    static Object convert(Object value, Type type) throws Exception {
        if (value == null) {
            return null;
        }
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (Collection.class.isAssignableFrom(raw) && value instanceof Collection) {
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            Collection<Object> result = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
            for (Object item : (Collection<?>) value) {
                result.add(convert(item, element));
            }
            return result;
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return Boolean.valueOf(value.toString());
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            Number n = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
            if (raw == Integer.class || raw == int.class) return n.intValue();
            if (raw == Long.class || raw == long.class) return n.longValue();
            if (raw == Double.class || raw == double.class) return n.doubleValue();
            if (raw == Float.class || raw == float.class) return n.floatValue();
            return n;
        }
        if (raw.isInstance(value) && !(value instanceof Map)) {
            return value;
        }
        if (raw == String.class) {
            return value.toString();
        }
        if (raw == Date.class) {
            return value instanceof Number ? new Date(((Number) value).longValue()) : new StdDateFormat().parse(value.toString());
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value.toString())) {
                    return constant;
                }
            }
            return null;
        }
        if (BaseJson.class.isAssignableFrom(raw) && value instanceof Map) {
            Map<String, Object> valueMap = (Map<String, Object>) value;
            Class<?> target = raw;
            Object typeName = valueMap.get("@class");
            if (typeName != null) {
                try {
                    Class<?> named = Class.forName(typeName.toString());
                    if (raw.isAssignableFrom(named)) {
                        target = named;
                    }
                } catch (ClassNotFoundException e) {
                    // keep the declared type
                }
            }
            try {
                Class<?> cached = Class.forName(target.getPackage().getName() + ".cached." + target.getSimpleName() + "Cached");
                BaseJson obj = (BaseJson) cached.newInstance();
                obj.setJson(JSONValue.toJSONString(valueMap));
                obj.setMap(valueMap);
                return obj;
            } catch (ClassNotFoundException e) {
                BaseJson obj = (BaseJson) JacksonContextResolver.getSharedMapper().convertValue(valueMap, target);
                obj.setMap(valueMap);
                return obj;
            }
        }
        return JacksonContextResolver.getSharedMapper().convertValue(value, raw);
    }
}
