/*
 * Adapter between the JSON store named "launcher" and a PolicyHandler: the public methods start
 * store operations, and each store callback becomes one handler call. Successful and failed
 * uploads both go to onPoliciesSynced, told apart by the success flag.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.storage.JsonStore;
import com.solmetro.launcher.util.LauncherLog;

public class PolicySync implements JsonStore.JsonStoreListener<Policies> {

    private final JsonStore<Policies> syncer;

    private final PolicyHandler handler;

    public PolicySync(PolicyHandler handler){
        this.handler = handler;
        // Passes itself as the store listener, so every callback below comes from this store.
        syncer = new JsonStore<>("launcher", this);
    }

    public void requestPolicies() {
        LauncherLog.info(PolicySync.class, "Receive policies from server.");
        syncer.fetch(Policies.class);
    }

    @Override
    public void onUpdated(Policies input) {
        handler.onPoliciesSynced(input, true);
    }

    @Override
    public void onRemoved(String id) {
        handler.onMarkerRemoved(id);
    }

    @Override
    public void onCreateFailed(Policies policies) {
        handler.onPoliciesSynced(policies, false);
    }

    public void deleteMarker(String key) {
        syncer.remove(key);
    }

    @Override
    public void onFetched(Policies result) {
        handler.onPoliciesReceived(result);
    }

    public void uploadPolicies(Policies policies) {
        LauncherLog.info(PolicySync.class, "Upload policies to server.");
        syncer.update(policies);
    }
}
