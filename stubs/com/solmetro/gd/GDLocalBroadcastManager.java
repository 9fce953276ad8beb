// Stand-in for the container library's GDLocalBroadcastManager (its real code is not part of this app).
package com.solmetro.gd;

public class GDLocalBroadcastManager {
    public static GDLocalBroadcastManager getInstance() { return null; }
}
