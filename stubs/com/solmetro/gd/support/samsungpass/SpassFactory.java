// Stand-in for the container library's SpassFactory (its real code is not part of this app).
package com.solmetro.gd.support.samsungpass;

import android.content.Context;

public class SpassFactory extends RuntimeException {
    public Object createSpass() { return null; }
    public Object createSpassFingerprint(Context p0) { return null; }
}
