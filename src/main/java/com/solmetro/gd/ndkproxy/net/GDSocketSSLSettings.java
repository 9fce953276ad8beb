/*
 * Settings for a socket's TLS: switches that turn off peer or host verification, and a host-based
 * conversion returning a boolean.
 */
package com.solmetro.gd.ndkproxy.net;

public interface GDSocketSSLSettings {
    void disablePeerVerification();
    void disableHostVerification();
    boolean convertToSSL(String host);
}
