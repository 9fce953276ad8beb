// Stand-in for the secure-container platform's HTTP client, which the real platform routes through its enterprise
// proxy: the served Apache DefaultHttpClient (relocated to com.solmetro.gd.apache.http), connecting directly and
// checking certificates against the JVM's trust store unless peer verification is switched off.
package com.solmetro.gd.net;

import com.solmetro.gd.apache.http.conn.scheme.Scheme;
import com.solmetro.gd.apache.http.conn.ssl.SSLSocketFactory;
import com.solmetro.gd.apache.http.conn.ssl.TrustStrategy;
import com.solmetro.gd.apache.http.impl.client.DefaultHttpClient;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

public class GDHttpClient extends DefaultHttpClient {

    /** Accepts any server certificate and host name for https. */
    public void disablePeerVerification() {
        try {
            SSLSocketFactory factory = new SSLSocketFactory(new TrustStrategy() {
                @Override
                public boolean isTrusted(X509Certificate[] chain, String authType) {
                    return true;
                }
            }, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, factory));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
