/*
 * Defines a typed key/value settings store: primitive getters that take a default, getters for
 * maps, int sets and JSON objects, setters and remove that return a boolean, and toJson for the
 * whole content as one string.
 */
package com.solmetro.launcher.storage3;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public interface Settings2 {

    float getFloat(String name, float defaultValue);

    int getInt(String name, int defaultValue);

    long getLong(String name, long defaultValue);

    String toJson();

    String getString(String name, String defaultValue);

    <V extends Serializable> HashMap<String, V> getMap(String key, Class<V> clazz);

    HashSet<Integer> getIntSet(String key);

    <T extends Serializable> boolean putValue(String key, T val);

    boolean putCollection(String key, Collection set);

    <V extends Serializable> boolean putMap(String key, Map<String, V> map);

    boolean putJsonObject(String key, JSONObject jsonObject);

    boolean getBoolean(String name, boolean defaultValue);

    JSONObject getJsonObject(String key);

    boolean remove(String key);
}
