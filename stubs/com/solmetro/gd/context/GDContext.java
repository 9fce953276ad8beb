// Stand-in for the container library's GDContext (its real code is not part of this app).
package com.solmetro.gd.context;

import android.content.pm.PackageManager;

public class GDContext {
    public static PackageManager getInstance() { return null; }
}
