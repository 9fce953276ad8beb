// Stand-in for the container library's ServiceRegistry: the container's services by name.
package com.solmetro.gd.registry;

import com.solmetro.gd.ndkproxy.bypass.GDBypassAbilityImpl;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {
    private static final ServiceRegistry INSTANCE = new ServiceRegistry();
    private final Map<String, Object> services = new HashMap<>();

    private ServiceRegistry() {
        services.put("dynamics_bypass_service", new GDBypassAbilityImpl());
    }

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public Object getService(String name) {
        return services.get(name);
    }
}
