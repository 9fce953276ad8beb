// Stand-in for the container library's IccAnnotationSafeCastHelper: reads typed values out of ICC message maps,
// giving null where the value has another type.
package com.solmetro.gt.utils;

public final class IccAnnotationSafeCastHelper {
    public static byte[] safeCastToByteArray(Object value) {
        return value instanceof byte[] ? (byte[]) value : null;
    }

    public static Integer safeCastToInt(Object value) {
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    public static Long safeCastToLong(Object value) {
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : null;
    }

    public static String safeCastToString(Object value) {
        return value instanceof String ? (String) value : null;
    }

    public static Boolean safeCastToBool(Object value) {
        return value instanceof Boolean ? (Boolean) value : null;
    }
}
