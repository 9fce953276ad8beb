// Stand-in for the container library's FingerprintHelper (its real code is not part of this app).
package com.solmetro.gd.callback;

public class FingerprintHelper {
}
