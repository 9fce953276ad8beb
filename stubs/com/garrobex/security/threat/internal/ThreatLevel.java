// Stand-in for the container library's ThreatLevel (its real code is not part of this app).
package com.garrobex.security.threat.internal;

public class ThreatLevel extends RuntimeException {
    public static Object Low;
}
