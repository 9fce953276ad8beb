// Stand-in for the container library's AttestationContext (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class AttestationContext {
    public Object logger;
}
