/*
 * Picks a server URL for each named service. Server lists come from GDUtil.getServers, are ordered
 * by priority and are kept per service in serviceQueues. A preferred endpoint can be pinned per
 * service in EndpointStore through putEndpoint, and it wins over the list while it is under 24
 * hours old. A service's list is loaded on first lookup or when it is empty. Every known service
 * is reloaded on a "gd_config_update" or "gd_policy_update" event, which also drops a pinned
 * endpoint whose URL has left the list. acceptEndpoint unpins the service, marks the given
 * endpoint as just used and reports whether the list still holds one usable now.
 */
package com.solmetro.launcher.servers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solmetro.gd.GDAppServer;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.CommUtils;
import com.solmetro.launcher.util.GDUtil;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.Observable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class ServerDirectory {

    /**
     * How long a marked endpoint is skipped by pickAvailable: 60 minutes when the service has
     * several servers, 1 minute when it has only one.
     */
    private static final long CACHE_TTL = TimeUnit.MINUTES.toMillis(60);
    private static final long SINGLE_TTL = TimeUnit.MINUTES.toMillis(1);

    /**
     * onConfigChanged walks these keys, so config events reload only services that have already
     * been looked up.
     */
    private final Map<String, Queue<ServerEndpoint>> serviceQueues = new ConcurrentHashMap<>();
    private final EndpointStore endpointStore = new EndpointStore();
    private final Observable.Observer<Observable.Event> configListener = new Observable.Observer<Observable.Event>() {
        @Override
        public void notifyObserver(Observable.Event item) {
            onConfigChanged();
        }
    };

    private ServerDirectory() {
        Observable.subscribe(configListener, Observable.Event.class, "gd_config_update");
        Observable.subscribe(configListener, Observable.Event.class, "gd_policy_update");
    }

    public static ServerDirectory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static ServerEndpoint getEndpoint(@NonNull String service) {
        return getInstance().resolveEndpoint(service);
    }

    // A lone server may be retried sooner than one of several
    @Nullable
    private ServerEndpoint pickAvailable(Queue<ServerEndpoint> queue) {
        // Example: with two servers, the first marked 5 minutes ago and the second never marked,
        // the first is skipped (5 is under 60) and the second is returned. A lone server marked 2
        // minutes ago is returned again, since 2 is over 1. The queue is in priority order, so the
        // first usable server by priority wins.
        long ttl = queue.size() == 1 ? SINGLE_TTL : CACHE_TTL;

        for (ServerEndpoint endpoint : queue) {
            if (isUsable(endpoint, ttl)) {
                return endpoint;
            }
        }

        // Null when the queue is empty or every server is still within its wait.
        return null;
    }

    private void markUsed(ServerEndpoint endpoint) {
        // The time is stored on this instance, so it affects pickAvailable only when the instance
        // is one held in the service's queue.
        endpoint.setLastUsed(System.currentTimeMillis());
    }

    public static void putEndpoint(String name, ServerEndpoint endpoint) {
        getInstance().storeEndpoint(name, endpoint);
    }

    // Drops the stored endpoint when it is no longer among the service's servers
    private void pruneStoredEndpoint(String name, Queue<ServerEndpoint> queue) {
        // get returns null for an expired entry, so expired pins are left for EndpointStore to
        // replace rather than removed here.
        ServerEndpoint stored = endpointStore.get(name);

        if (stored == null) {
            return;
        }

        for (ServerEndpoint endpoint : queue) {
            // Matching is by URL only, so a pinned server whose priority changed is still kept.
            if (endpoint.getUrl().equals(stored.getUrl())) {
                return;
            }
        }

        endpointStore.remove(name);
    }

    private boolean isUsable(ServerEndpoint endpoint, long ttl) {
        // A value of 0 means never marked. The test is strictly greater, so at exactly the wait
        // time the endpoint is still skipped.
        return endpoint.getLastUsed() == 0 ||
            (System.currentTimeMillis() - endpoint.getLastUsed()) > ttl;
    }

    @Nullable
    private ServerEndpoint resolveEndpoint(String service) {
        // An empty list is reloaded on every call, so a service with no servers asks GDUtil again
        // each time.
        refreshIfMissing(service);

        ServerEndpoint stored = endpointStore.get(service);

        // A pinned endpoint bypasses the last-used wait that pickAvailable applies.
        if (stored != null) {
            return stored;
        }

        return pickAvailable(getQueue(service));
    }

    private void onConfigChanged() {
        for (String service : serviceQueues.keySet()) {
            reload(service);
        }
    }

    public static boolean acceptEndpoint(String service, ServerEndpoint endpoint) {
        return getInstance().confirmEndpoint(service, endpoint);
    }

    private void refreshIfMissing(String service) {
        Queue<ServerEndpoint> queue = serviceQueues.get(service);

        if (queue == null || queue.isEmpty()) {
            reload(service);
        }
    }

    private boolean confirmEndpoint(String service, ServerEndpoint endpoint) {
        // Unpinning first means the next resolveEndpoint for this service falls back to the list.
        endpointStore.remove(service);

        markUsed(endpoint);

        // Uses the list as last loaded, with no reload. Returns true if any queued server,
        // including this one, is usable now under pickAvailable's waits.
        return pickAvailable(getQueue(service)) != null;
    }

    private Queue<ServerEndpoint> fetchEndpoints(String service) {
        List<ServerEndpoint> servers = CollectionUtils.map(
            GDUtil.getServers(service),
            new CollectionUtils.Function<GDAppServer, ServerEndpoint>() {
                @Override
                public ServerEndpoint apply(GDAppServer server) {
                    return new ServerEndpoint(
                        (CommUtils.isHttpUrl(server.server) ? server.server : "https://" + server.server) + ':' + server.port,
                        server.priority
                    );
                }
            }
        );

        // Shuffle first so servers of equal priority are spread randomly
        Collections.shuffle(servers);

        // Collections.sort is stable, so the shuffled order among equal priorities survives. Lower
        // numbers come first: priorities 2, 1, 1 become the two 1s in random order, then the 2.
        Collections.sort(servers, new Comparator<ServerEndpoint>() {
            @Override
            public int compare(ServerEndpoint left, ServerEndpoint right) {
                return left.getPriority() - right.getPriority();
            }
        });

        return new ConcurrentLinkedQueue<>(servers);
    }

    private void storeEndpoint(String name, ServerEndpoint endpoint) {
        endpointStore.put(name, endpoint);
    }

    private Queue<ServerEndpoint> getQueue(String service) {
        return serviceQueues.get(service);
    }

    private void reload(String service) {
        Queue<ServerEndpoint> queue = fetchEndpoints(service);
        // The whole queue is replaced by fresh ServerEndpoint objects, so last-used marks set on
        // the old ones no longer count.
        serviceQueues.put(service, queue);

        LauncherLog.infoTagged(ServerDirectory.class, "LAUNCHER_LIB", "App server list for service:" + service);
        if (!queue.isEmpty()) {
            for(ServerEndpoint server : queue) {
                String url = server.getUrl();
                LauncherLog.infoTagged(ServerDirectory.class, "LAUNCHER_LIB", "server:" + url + " available for providing service:" + service);
            }
        } else {
            LauncherLog.infoTagged(ServerDirectory.class, "LAUNCHER_LIB", "No server available for providing service:" + service);
        }

        // Pruning runs after the new list is in place, so a pinned URL that has left the server
        // list stops being returned.
        pruneStoredEndpoint(service, queue);
    }

    private static final class InstanceHolder {
        /**
         * Holder class so the directory, and its event subscriptions, are created only when
         * getInstance first runs.
         */
        private static final ServerDirectory INSTANCE = new ServerDirectory();
    }
}
