// Stand-in for the container library's AttestationCall (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class AttestationCall {
    public Object worker;
    public Object task;
    public Object successListeners;
    public Object failureListeners;
}
