// Stand-in for the container library's credential error codes (native side, found by JNI through .class).
package com.solmetro.gd.ndkproxy.native2javabridges.pki;

public enum Code {
    UNKNOWN, NOT_FOUND, ALREADY_EXISTS, INVALID_PASSWORD, STORE_LOCKED
}
