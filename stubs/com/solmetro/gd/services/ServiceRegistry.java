// Stand-in for the container library's ServiceRegistry (its real code is not part of this app).
package com.solmetro.gd.services;

public class ServiceRegistry {
    public static boolean getInstance() { return false; }
}
