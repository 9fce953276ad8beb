// Stand-in for the container library's SafetyNetService (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class SafetyNetService {
}
