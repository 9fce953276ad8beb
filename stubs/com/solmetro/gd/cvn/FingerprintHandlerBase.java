// Stand-in for the container library's FingerprintHandlerBase (its real code is not part of this app).
package com.solmetro.gd.cvn;

public class FingerprintHandlerBase {
}
