// Stand-in for the secure-container platform's choice of which app comes to the front during an inter-app request.
package com.solmetro.gd.icc;

public enum GDICCForegroundOptions {
    PreferPeerInForeground
}
