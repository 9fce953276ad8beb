// Stand-in for the container library's FingerprintAuthBase (its real code is not part of this app).
package com.solmetro.gd.auth;

public class FingerprintAuthBase {
    protected int getRetryLimit() { return 0; }
}
