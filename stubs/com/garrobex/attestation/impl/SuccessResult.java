// Stand-in for the container library's SuccessResult (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class SuccessResult {
    public Object data;
    public Object token;
}
