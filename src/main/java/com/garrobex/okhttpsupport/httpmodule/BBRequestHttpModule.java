/*
 * Declares native entry points for an HTTP request module that lives in native memory.
 * createRequestHttpModule returns a handle, and every other method takes that handle as ptr to set
 * headers, credentials or verification options, run a request, read its status, headers and body,
 * or shut it down.
 */
package com.garrobex.okhttpsupport.httpmodule;

public class BBRequestHttpModule {

    private static native long createRequestHttpModule();

    private static native long getContentLength(long ptr);

    private static native String getContentType(long ptr);

    /**
     * Timeout is a boxed Integer, so null can reach native code.
     */
    private static native boolean execute(long ptr, String requestMethod, String requestUrl, Integer timeout);

    private static native void updateCredentials(long ptr, String user, String password,boolean use_credentials);

    private static native void disablePeerVerification(long ptr);

    private static native void disableHostVerification(long ptr);

    private static native boolean setRequestHeader(long ptr, String headerName, String headerValue);

    private static native int  getStatus(long ptr);

    private static native void clearHeaders(long ptr);

    private static native Object[] getAllHeaders(long ptr);

    private static native void shutdown(long ptr);

    private static native byte[] getResponse(long ptr);
}
