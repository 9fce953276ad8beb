// Stand-in for the container library's Threat: one kind of threat the native threat monitor reports.
package com.garrobex.security.threat.internal;

public class Threat {
    private final ThreatType type;

    public Threat(ThreatType type) {
        this.type = type;
    }

    public ThreatType getType() {
        return type;
    }
}
