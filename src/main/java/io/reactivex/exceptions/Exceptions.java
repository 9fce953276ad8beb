package io.reactivex.exceptions;

import android.content.Context;

import ch.boye.httpclientandroidlib.ConnectionReuseStrategy;
import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HeaderIterator;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.ParseException;
import ch.boye.httpclientandroidlib.ProtocolVersion;
import ch.boye.httpclientandroidlib.TokenIterator;
import ch.boye.httpclientandroidlib.message.BasicTokenIterator;
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

/**
 * Utility for fatal exception checks, also deciding whether HTTP connections may be reused.
 */
public final class Exceptions implements ConnectionReuseStrategy {
    public static Context context;
    public static Boolean enabled;
    /**
     * Shared instance; keepAlive reads only its arguments, so one instance serves every caller.
     */
    public static final Exceptions INSTANCE = new Exceptions();

    /**
     * This will check if the Throwable is a fatal situation meaning
     * something goes really wrong, where trying to recover may not even be possible in some way.
     *
     * @param t exception to check
     */
    public static void throwIfFatal(Throwable t) {
        // Only these three Error kinds are rethrown; any other Throwable, including null, returns
        // normally.
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }

    public
    @Override
    boolean keepAlive(HttpResponse response, HttpContext context) {
        // The protocol version decides the result at the end when no connection token settles it.
        ProtocolVersion ver = response.getStatusLine().getProtocolVersion();
        Header teh = response.getFirstHeader("Transfer-Encoding");
        if (teh != null) {
            // With any coding other than chunked, the body ends only when the connection closes,
            // so reuse is refused.
            if (!"chunked".equalsIgnoreCase(teh.getValue())) {
                return false;
            }
        } else {
            int sc = response.getStatusLine().getStatusCode();
            // Responses below 200, and 204, 205 and 304, carry no body and need no length header.
            boolean canHaveBody = sc >= HttpStatus.SC_OK &&
                    sc != HttpStatus.SC_NO_CONTENT &&
                    sc != HttpStatus.SC_NOT_MODIFIED &&
                    sc != HttpStatus.SC_RESET_CONTENT;

            // Without "Transfer-Encoding", a body needs exactly one valid "Content-Length" header
            if (canHaveBody) {
                Header[] clhs = response.getHeaders(HTTP.CONTENT_LEN);
                // Zero or several Content-Length headers leave the body length unknown, so reuse
                // is refused.
                if (clhs.length == 1) {
                    Header clh = clhs[0];
                    try {
                        // A value outside int range also throws NumberFormatException and refuses
                        // reuse.
                        int contentlen = Integer.parseInt(clh.getValue());
                        if (contentlen < 0) {
                            return false;
                        }
                    } catch (NumberFormatException ex) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        // Check for the "Connection" header. If that is absent, check for
        // the "Proxy-Connection" header.
        HeaderIterator hit = response.headerIterator(HTTP.CONN_DIRECTIVE);
        // Proxy-Connection is consulted only when no Connection header is present.
        if (!hit.hasNext())
            hit = response.headerIterator("Proxy-Connection");

        // Scan the tokens for both "close" and "keep-alive". A "close" token
        // takes precedence and means a non-persistent connection; otherwise
        // a "keep-alive" token means a persistent one.

        if (hit.hasNext()) {
            try {
                // Tokens from every header instance are read as one sequence, so "keep-alive,
                // close" still returns false.
                TokenIterator ti = new BasicTokenIterator(hit);
                boolean keepalive = false;
                while (ti.hasNext()) {
                    final String token = ti.nextToken();
                    if (HTTP.CONN_CLOSE.equalsIgnoreCase(token)) {
                        return false;
                    } else if (HTTP.CONN_KEEP_ALIVE.equalsIgnoreCase(token)) {
                        // continue the loop, there may be a "close" afterwards
                        keepalive = true;
                    }
                }
                if (keepalive)
                    return true;
                // neither "close" nor "keep-alive", use default policy

            } catch (ParseException px) {
                // invalid connection header means no persistent connection
                return false;
            }
        }

        // default since HTTP/1.1 is persistent, before it was non-persistent
        return !ver.lessEquals(HttpVersion.HTTP_1_0);
    }
}
