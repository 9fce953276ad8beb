// Stand-in for the container library's ResultCodeUtils (its real code is not part of this app).
package com.solmetro.gd.utils;

public class ResultCodeUtils {
    public static void getMessage(int p0) { }
    public static void getErrorMessage(int p0) { }
}
