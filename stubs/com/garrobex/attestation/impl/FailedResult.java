// Stand-in for the container library's FailedResult (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class FailedResult {
    public Object data;
    public Object exception;
}
