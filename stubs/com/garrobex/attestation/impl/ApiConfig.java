// Stand-in for the container library's ApiConfig (its real code is not part of this app).
package com.garrobex.attestation.impl;

public class ApiConfig {
}
