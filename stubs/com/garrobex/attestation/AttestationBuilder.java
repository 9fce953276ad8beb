// Stand-in for the container library's AttestationBuilder (its real code is not part of this app).
package com.garrobex.attestation;

import java.util.logging.Logger;

import android.content.Context;

public interface AttestationBuilder {
    AttestationBuilder setLogger(Logger logger);
    AttestationClient createClient(Context context, AttestationType attestationType);
    AttestationClient createClient(Context context);
}
