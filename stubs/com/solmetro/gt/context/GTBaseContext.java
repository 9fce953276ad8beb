// Stand-in for the container library's GTBaseContext (its real code is not part of this app).
package com.solmetro.gt.context;

public class GTBaseContext {
    public static PackageManager getInstance() { return null; }
}
