// Stand-in for the container library's Threat (its real code is not part of this app).
package com.garrobex.security.threat.internal;

public class Threat extends RuntimeException {
}
