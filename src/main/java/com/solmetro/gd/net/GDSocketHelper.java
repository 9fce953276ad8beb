/*
 * Static pass-throughs that give callers GDSocket's implementation object, its secure conversion
 * with a policy string, and its secure flag, each delegating to the socket.
 */
package com.solmetro.gd.net;

import com.solmetro.gd.ndkproxy.net.JavaNetSocketImpl;

public class GDSocketHelper {

    public static JavaNetSocketImpl getImpl(GDSocket socket) {
        return socket.getImpl();
    }

    public static boolean convertToSecure(GDSocket socket, String savePolicy) throws GDSocketException {
        return socket.convertToSecure(savePolicy);
    }

    public static boolean isSecure(GDSocket socket) {
        return socket.isSecure();
    }

}
