// Stand-in for the secure-container platform's log upload to its enterprise server; there is no such server, so an
// upload does not start.
package com.solmetro.gd.log;

public final class GDLogManager {

    private static final GDLogManager INSTANCE = new GDLogManager();

    public static GDLogManager getInstance() {
        return INSTANCE;
    }

    /** Answers whether an upload started: never, without the enterprise server. */
    public boolean startUpload() {
        return false;
    }
}
