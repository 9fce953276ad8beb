// Stand-in for the container library's ThreatLevel: the overall threat level.
package com.garrobex.security.threat.internal;

public enum ThreatLevel {
    Low, Medium, High
}
