/*
 * Returns text unchanged when parsing, and writes objects through toString, with null written as
 * an empty string.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.response.Serializer;

public class PassThroughSerializer implements Serializer<Object> {

    @Override
    public Object deserialize(final String data) {
        return data;
    }

    @Override
    public String serialize(final Object obj) {
        return obj == null ? "" : obj.toString();
    }
}
