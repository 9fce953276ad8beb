/*
 * Thin Java front for native code. methodA, methodB and methodC each pass their arguments straight
 * to a matching native method and return its result, so they only work once a native
 * implementation is bound to this class.
 */
package com.fenvera.ndkproxy;

import com.fenvera.securestore.BBDSecureStoreCallback;

public class ControlInterface {
    /**
     * With no native implementation bound, calling any of these native methods throws
     * UnsatisfiedLinkError.
     */
    private native void nativeMethodA(String identifier, String dir, String imei, String password, int iterations);

    private native boolean nativeMethodB();

    private native String nativeMethodC();

    BBDSecureStoreCallback mCallback;

    public ControlInterface(BBDSecureStoreCallback callback) {
    }

    public void methodA(String identifier, String dir, String imei, String password, int iterations) {
        nativeMethodA(identifier, dir, imei, password, iterations);
    }

    public boolean methodB() {
        return nativeMethodB();
    }

    public String methodC() {
        return nativeMethodC();
    }

    public void methodD(String identity) {
        throw null;
    }

    public void methodE(boolean enable, int method) {
        throw null;
    }
}
