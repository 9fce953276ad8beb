// Stand-in for the container library's GTBaseContext (its real code is not part of this app).
package com.solmetro.gt.context;

import android.content.pm.PackageManager;

public class GTBaseContext {
    public static PackageManager getInstance() { return null; }
}
