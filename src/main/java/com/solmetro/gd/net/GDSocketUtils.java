/*
 * Static pass-throughs that let code outside the package call GDSocket's connect, open-state and
 * socket-implementation methods.
 */
package com.solmetro.gd.net;

import com.solmetro.gd.ndkproxy.net.JavaNetSocketImpl;

/**
 * Gives access to package-internal operations of {@link GDSocket}.
 */
public final class GDSocketUtils {

    public static boolean connect(GDSocket socket, String host) throws GDSocketException {
        // Any GDSocketException from connectToHost propagates to the caller unchanged.
        return socket.connectToHost(host);
    }

    public static boolean isOpen(GDSocket socket) {
    	return socket.isOpen();
    }

    public static JavaNetSocketImpl getSocketImpl(GDSocket socket) {
    	return socket.getSocketImpl();
    }
}
