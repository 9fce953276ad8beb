// Stand-in for the container library's ServiceRegistry (its real code is not part of this app).
package com.solmetro.gd.core;

import android.content.Context;

public class ServiceRegistry {
    public static Context getInstance() { return null; }
}
