/*
 * Forwards one HTTP request's report data (host, port, request text, processing time, SSL and
 * cache flags, headers) to a native method, passing every argument through unchanged.
 */
package com.solmetro.gd.ndkproxy.hpm;

public final class HPMReportImpl {

    
    public final void reportHttp(final String hostName, final int portNumber,
        final String requestString, final long processingTime, final boolean useSSL, final int requestType,
        final String headers, final boolean useGood, final boolean useCache, final String cache) {
        
        nativeHttpReport(hostName, portNumber, requestString, processingTime, useSSL, requestType, headers, useGood, useCache, cache);
    }

    /**
     * Implemented in native code; the class holds no fields, so each reportHttp call stands alone.
     */
    private native void nativeHttpReport(
        final String hostName, final int portNumber, final String requestString,
        final long processingTime, final boolean useSSL,  final int requestType, final String headers,
        final boolean useGood, final boolean useCache, final String cache);
}
