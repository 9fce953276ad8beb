// Stand-in for the container library's KerberosHandler (its real code is not part of this app).
package com.solmetro.gd.apachehttp.impl.auth;

public class KerberosHandler {
    private static final KerberosHandler INSTANCE = new KerberosHandler();

    public static KerberosHandler getInstance() { return INSTANCE; }
    public void checkCache() { }
}
