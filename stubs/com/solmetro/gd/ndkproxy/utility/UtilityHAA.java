// Stand-in for the container library's UtilityHAA (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.utility;

import android.os.Bundle;

public class UtilityHAA {
    protected void ndkInit() { }
    public void onResult(Bundle bundle) { }
}
