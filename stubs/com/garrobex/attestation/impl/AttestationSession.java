// Stand-in for the container library's AttestationSession (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class AttestationSession {
    public void getLogTag() { }
    public Object getLogger() { return null; }
}
