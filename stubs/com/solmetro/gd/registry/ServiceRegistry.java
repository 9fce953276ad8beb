// Stand-in for the container library's ServiceRegistry (its real code is not part of this app).
package com.solmetro.gd.registry;

public class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    public static ServiceRegistry getInstance() { return INSTANCE; }
    public void getService(String p0) { }
}
