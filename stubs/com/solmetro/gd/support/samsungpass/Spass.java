// Stand-in for the container library's Spass (its real code is not part of this app).
package com.solmetro.gd.support.samsungpass;

import android.content.Context;

public class Spass {
    public void initialize(Context p0) { }
    public Object isFeatureEnabled() { return null; }
}
