/*
 * Holds one lazily created request dispatcher for the app: an AsyncRequestExecutor over a
 * configured client and an HttpRequestFactory. Whether the client keeps peer verification follows
 * one entitlement from EntitlementChecker. That entitlement is read at construction and again
 * whenever a change for it is reported, at which point a new client and dispatcher replace the old
 * ones. execute wraps each request, callback and retry policy into a PendingRequest and hands it
 * to whichever dispatcher is current.
 */
package com.solmetro.launcher.servers;

import android.support.annotation.NonNull;

import com.solmetro.gd.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.apache.http.params.HttpParams;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.launcher.http.HttpRequestFactory;
import com.solmetro.launcher.http.RequestTask;
import com.solmetro.launcher.http.async.AsyncRequestExecutor;
import com.solmetro.launcher.request.PendingRequest;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.collect.RetryPolicy;
import com.solmetro.launcher.policy.EntitlementChecker;
import com.solmetro.launcher.util.LauncherLog;

public class HttpClientProvider implements EntitlementChecker.EntitlementListener {

    private EntitlementChecker configManager;
    private RequestTask dispatcher;

    private HttpClientProvider(EntitlementChecker configManager) {
        this.configManager = configManager;
        this.configManager.addListener(this);
        // The first dispatcher follows the entitlement's state at construction time. Later changes
        // arrive through onEntitlementChanged.
        this.dispatcher = buildAdapter(this.configManager.isEntitled("com.garrobex.feature.validatebemscertificate"));
    }

    private RequestTask buildAdapter(boolean verifyPeer) {
        return new AsyncRequestExecutor(createHttpClient(verifyPeer), new HttpRequestFactory());
    }

    public static HttpClientProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void configureParams(HttpParams params) {
        // Both values are in milliseconds, 60,000 each: one limits opening the connection, the
        // other limits waiting for data on the socket.
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        // With stale checking on, the client tests a reused connection before sending on it.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
    }

    private GDHttpClient createHttpClient(boolean verifyPeer) {
        GDHttpClient httpClient = new GDHttpClient();

        if(verifyPeer) {
            LauncherLog.info(this,"Peer Verification Enabled");
        } else {
            LauncherLog.info(this,"Peer Verification Disabled");
            httpClient.disablePeerVerification();
        }

        configureParams(httpClient.getParams());

        return httpClient;
    }

    public void execute(@NonNull Request2 request, @NonNull RetryPolicy<Response2> retryPolicy, @NonNull ResponseCallback callback) {
        dispatcher.execute(new PendingRequest(request, callback, retryPolicy));
    }

    @Override
    public void onEntitlementChanged(String permission, boolean enabled) {
        if(permission.equals("com.garrobex.feature.validatebemscertificate")) {
            // Only later execute calls use the new dispatcher; the previous one is simply dropped
            // from this field. Changes to any other entitlement name are ignored.
            dispatcher = buildAdapter(enabled);
        }
    }

    /**
     * The holder defers building the instance until getInstance first runs, and JVM class
     * initialisation ensures it is built only once.
     */
    private static final class InstanceHolder {
        private static final HttpClientProvider INSTANCE = new HttpClientProvider(EntitlementChecker.getInstance());
    }
}
