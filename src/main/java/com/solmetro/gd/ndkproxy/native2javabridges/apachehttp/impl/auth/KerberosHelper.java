/*
 * Exposes one private static hook that asks the shared KerberosHandler instance to check its
 * cache.
 */
package com.solmetro.gd.ndkproxy.native2javabridges.apachehttp.impl.auth;

import com.solmetro.gd.apachehttp.impl.auth.KerberosHandler;

public final class KerberosHelper {

    private static void checkCache() {
        KerberosHandler.getInstance().checkCache();
    }

}
