/*
 * Stores a Date as its millisecond epoch value in decimal, so one second after the epoch is
 * "1000", and parses it back. Non-numeric text throws NumberFormatException from parseLong.
 */
package com.solmetro.launcher.serializers;

import com.solmetro.launcher.response.Serializer;

import java.util.Date;

public class DateSerializer implements Serializer {

    @Override
    public Object deserialize(final String data) {
        return parseDate(data);
    }

    @Override
    public String serialize(final Object data) {
        return serialize((Date) data);
    }

    public String serialize(final Date data) {
        return Long.toString(data.getTime());
    }

    public Date parseDate(String data) {
        return new Date(Long.parseLong(data));
    }
}
