/*
 * Keeps process-wide network state in static fields and answers whether the app should try to
 * reach its server. isDataNetworkAvailable combines a work-offline mode, the platform's active
 * network and a cached server-reachable flag. That flag is refreshed by
 * checkAndUpdateReachability, which probes the active account's server with a 2000 ms socket
 * connect on a background thread. setServerReachable sends network available or unavailable events
 * through ValnoRoEventManager only when the flag changes. Entering work-offline mode forces the
 * flag false and leaving it starts a new probe, while isServerReachable probes synchronously and
 * leaves the cached flag alone.
 */
package com.valnoro.android.watchdoxapi.communication;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solmetro.gd.net.GDSocket;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.good.GDUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkHelper {
    /**
     * Starts true, so the server counts as reachable until a probe or setServerReachable says
     * otherwise; isDataNetworkAvailable reads it only after the device reports a connected
     * network.
     */
    private static boolean mServerReachable = true;
    private static AtomicBoolean sIsWorkOffline = new AtomicBoolean(false);
    private static AtomicBoolean sIsAccountInvalidGrant = new AtomicBoolean(false);
    /**
     * While true, isWorkOffline() reports offline even if work-offline mode was never chosen;
     * callers pass ignoreAppInit to look past it.
     */
    private static AtomicBoolean sIsAppInit = new AtomicBoolean(false);
    /**
     * Cached together with mServerUrl by serverSocketAddress, and both are replaced as a pair.
     */
    private static InetSocketAddress mServerSocketAddr;
    private static String mServerUrl;
    /**
     * Total probe attempts made by checkAndUpdateReachability, counting the first.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Milliseconds (60 000) that setWorkOfflineForAShortPeriod stays offline before its timer
     * clears the mode.
     */
    public static final int OFFLINE_TIME = 60 * 1000;

    public static boolean isAccountInvalidGrant() {
        return sIsAccountInvalidGrant.get();
    }

    public static void setIsAccountInvalidGrant(boolean isAccountInvalidGrant) {
        sIsAccountInvalidGrant.set(isAccountInvalidGrant);
    }

    public static boolean isAppInit() {
        return sIsAppInit.get();
    }

    public static void setIsAppInit(boolean isAppInit) {
        sIsAppInit.set(isAppInit);
    }

    public static boolean isDataNetworkAvailable(final Context context) {
        return isDataNetworkAvailable(context, false);
    }

    public static boolean isDataNetworkAvailable(final Context context, final boolean ignoreAppInit) {
        // Checked before the context is verified, so in work-offline mode even a null context
        // returns false without throwing.
        if (isWorkOffline(ignoreAppInit)) {
            return false;
        }

        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network counts as available; the answer then rests on the last cached
        // reachability, not on a fresh probe.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return mServerReachable;
        }
        return false;
    }

    public static void setWorkOffline(final Context context, final boolean isWorkOffline) {
        // Acts only on a change, so repeated calls with the same value send no events and start no
        // extra probes.
        if (sIsWorkOffline.get() != isWorkOffline) {
            sIsWorkOffline.getAndSet(isWorkOffline);
            if (sIsWorkOffline.get()) {
                // Forcing unreachable fires the unavailable event once, and setServerReachable
                // keeps the flag false for as long as the mode stays on.
                setServerReachable(context, false);
            } else {
                // The probe runs asynchronously, so isDataNetworkAvailable can still return false
                // until it finishes.
                checkAndUpdateReachability(context);
            }
        }
    }

    public static void setWorkOfflineForAShortPeriod(final Context context) {
        setWorkOffline(context, true);
        // Each call makes its own Timer, so two calls schedule two clears, and the first to fire
        // turns work-offline mode off.
        final Timer t = new Timer();

        t.schedule(new TimerTask() {
            @Override
            public void run() {
                NetworkHelper.setWorkOffline(context, false);
                // Cancelling ends the timer's background thread once its single task has run.
                t.cancel();
            }
        }, OFFLINE_TIME);
    }

    public static boolean isWorkOffline() {
        return isWorkOffline(false);
    }

    public static boolean isWorkOffline(final boolean ignoreAppInit) {
        // Example: with sIsWorkOffline false and sIsAppInit true, this gives true for
        // ignoreAppInit false and false for ignoreAppInit true.
        return sIsWorkOffline.get() || (!ignoreAppInit && sIsAppInit.get());
    }

    public static void setServerReachable(final Context context, final boolean isReachable) {
        boolean oldValue = mServerReachable;
        // Work-offline mode wins over the argument: with sIsWorkOffline true, a call with
        // isReachable true still stores false.
        mServerReachable = isReachable && !sIsWorkOffline.get();
        // Events go out only when the stored flag really changes, and the event type follows the
        // argument rather than the stored value.
        if (mServerReachable != oldValue) {
            if (!isReachable) {
                ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE, null);
            } else {
                ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE, null);
            }
        }
    }

    /**
     * The shared cached address of the server, replaced when it is unset, unresolved, 0.0.0.0 or
     * for another server URL.
     */
    private static synchronized InetSocketAddress serverSocketAddress(String serverURL, String hostName, int port) {
        // Example: an address cached for one server URL is rebuilt when a different URL (case
        // ignored) is passed, and an empty mServerUrl skips that comparison. A new
        // InetSocketAddress tries to look up the host name, and an unresolved result is rebuilt on
        // the next call.
        if (mServerSocketAddr == null || mServerSocketAddr.isUnresolved() ||
                (mServerSocketAddr.getAddress() != null && mServerSocketAddr.getAddress().getHostAddress().contains("0.0.0.0")) ||
                (!TextUtils.isEmpty(mServerUrl) && !serverURL.equalsIgnoreCase(mServerUrl))) {
            mServerSocketAddr = new InetSocketAddress(hostName, port);
            mServerUrl = serverURL;
        }
        return mServerSocketAddr;
    }

    private static void checkAndUpdateServerReachablity(final Context context, final int maxRetries) {
        Account account = ValnoRoAccountManager.getActiveAccount(context);
        if (account != null) {
            String serverURL = ValnoRoAccountManager.getServerURL(context, account);
            if (serverURL != null && !TextUtils.isEmpty(serverURL)) {
                try {
                    URL url = new URL(serverURL);
                    // A URL with no explicit port gives -1, and getDefaultPort then supplies the
                    // scheme's port, such as 443 for https.
                    int port = url.getPort();
                    if (port == -1) {
                        port = url.getDefaultPort();
                    }
                    String hostName = url.getHost();

                    final InetSocketAddress addr = serverSocketAddress(serverURL, hostName, port);
                    // In the FenveRa app outside its local environment the probe uses GDSocket; in
                    // all other cases it uses a plain java.net.Socket.
                    if (GDUtils.isFenveRaApp(context) && !GDUtils.isFenveRaAppOnLocalEnv(context)) {
                        try {
                            GDSocket socket = new GDSocket();
                            try {
                                socket.connect(addr, 2000);
                            } finally {
                                socket.close();
                            }
                        } catch (IOException e) {
                            // Only an IOException caused by UnsupportedOperationException falls
                            // back; any other failure is rethrown to the outer catch and counts as
                            // unreachable.
                            if (e.getCause() instanceof UnsupportedOperationException) {
                                // Fall back to a plain socket when GD sockets are not supported.
                                Socket socket = new Socket();
                                socket.connect(addr, 2000);
                                socket.close();
                            } else {
                                throw e;
                            }
                        }
                    } else {
                        Socket socket = new Socket();
                        socket.connect(addr, 2000);
                        socket.close();
                    }

                    setServerReachable(context, true);
                } catch (Exception e) {
                    setServerReachable(context, false);
                    if (maxRetries > 1) {
                        checkAndUpdateServerReachablity(context, maxRetries - 1);
                    }
                }
            } else {
                // An account without a server URL is treated as reachable.
                setServerReachable(context, true);
            }
        } else {
            // With no active account the flag is set directly, so no event is sent.
            mServerReachable = true;
        }
    }

    public static void checkAndUpdateReachability(final Context context) {
        // Passing the application context lets the probe thread outlive the caller without keeping
        // the caller's own context alive.
        final Context appContext = context.getApplicationContext();
        // Each attempt can block for up to 2000 ms, so every call starts a new thread and the
        // caller returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkAndUpdateServerReachablity(appContext, MAX_RETRIES);
            }
        }).start();
    }

    public static boolean isServerReachable(final Context context) {
        Account account = ValnoRoAccountManager.getActiveAccount(context);
        if (account != null) {
            String serverURL = ValnoRoAccountManager.getServerURL(context, account);
            return isServerReachable(serverURL, context);
        } else {
            // With no active account the server counts as reachable, matching the background
            // probe's rule.
            return true;
        }
    }

    /**
     * Probes synchronously, blocking up to 2000 ms per connect, and changes neither the cached
     * flag nor sends events. A null or empty URL counts as reachable, and any exception, including
     * a malformed URL, gives false. The cached address is shared with the background probe through
     * serverSocketAddress.
     */
    public static boolean isServerReachable(final String serverURL, final Context context) {
        boolean serverReachable = true;
        if (serverURL != null && !TextUtils.isEmpty(serverURL)) {
            try {
                URL url = new URL(serverURL);
                int port = url.getPort();
                if (port == -1) {
                    port = url.getDefaultPort();
                }
                String hostName = url.getHost();

                final InetSocketAddress addr = serverSocketAddress(serverURL, hostName, port);
                if (GDUtils.isFenveRaApp(context) && !GDUtils.isFenveRaAppOnLocalEnv(context)) {
                    try {
                        GDSocket socket = new GDSocket();
                        try {
                            socket.connect(addr, 2000);
                        } finally {
                            socket.close();
                        }
                    } catch (IOException e) {
                        if (e.getCause() instanceof UnsupportedOperationException) {
                            // Fall back to a plain socket when GD sockets are not supported.
                            Socket socket = new Socket();
                            socket.connect(addr, 2000);
                            socket.close();
                        } else {
                            throw e;
                        }
                    }
                } else {
                    Socket socket = new Socket();
                    socket.connect(addr, 2000);
                    socket.close();
                }
            } catch (Exception e) {
                serverReachable = false;
            }
        }

        return serverReachable;
    }

    /**
     * Sets the flags directly, so no events are sent and no probe starts; sIsAppInit and the
     * cached reachability stay as they are.
     */
    public static void resetState() {
        sIsAccountInvalidGrant.set(false);
        sIsWorkOffline.set(false);
    }
}
