// Stand-in for the container library's ServiceRegistry (its real code is not part of this app).
package com.solmetro.gd.registry;

public class ServiceRegistry {
    public static ServiceRegistry getInstance() { return null; }
    public void getService(String p0) { }
}
