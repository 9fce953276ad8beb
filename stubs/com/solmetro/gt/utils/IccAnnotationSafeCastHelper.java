// Stand-in for the container library's IccAnnotationSafeCastHelper (its real code is not part of this app).
package com.solmetro.gt.utils;

public class IccAnnotationSafeCastHelper {
    public static Object safeCastToByteArray(Object p0) { return null; }
    public static Object safeCastToInt(Object p0) { return null; }
    public static Object safeCastToString(Object p0) { return null; }
    public static Object safeCastToLong(Object p0) { return null; }
    public static Object safeCastToBool(Object p0) { return null; }
}
