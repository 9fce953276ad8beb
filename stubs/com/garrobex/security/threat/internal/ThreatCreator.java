// Stand-in for the container library's ThreatCreator: builds the object for a threat type.
package com.garrobex.security.threat.internal;

public final class ThreatCreator {
    public static Threat createThreatObject(ThreatType type) {
        return type == ThreatType.WiFiSecurity ? new ThreatWiFiSecurity() : new Threat(type);
    }
}
