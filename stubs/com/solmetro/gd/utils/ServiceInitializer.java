// Stand-in for the container library's ServiceInitializer (its real code is not part of this app).
package com.solmetro.gd.utils;

public class ServiceInitializer {
    public static void initialize() { }
}
