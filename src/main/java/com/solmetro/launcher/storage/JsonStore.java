/*
 * Keeps JSON entries under a per-resource path on a remote service and reports outcomes to a
 * JsonStoreListener. Each operation builds a Request2 with the scope header and hands it to
 * HttpClientProvider with a retry policy from one shared builder, whose filter decides which
 * responses count as final; rejected ones are sent again after the policy's delay. update sends
 * PUT and falls back to POST through createEntry when the server answers 404, and removeEntry
 * treats 404 as removed.
 */
package com.solmetro.launcher.storage;

import com.solmetro.launcher.collect.ApiRetryPolicy;
import com.solmetro.launcher.collect.Filter2;
import com.solmetro.launcher.collect.RetryPolicyBuilder;
import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.request.RequestBody;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.servers.HttpClientProvider;
import com.solmetro.launcher.util.LauncherLog;

/**
 * A class to CRUD objects in a long term storage.
 * <p/>
 * Retries failed requests.
 */
public class JsonStore<T> {
    private final JsonStoreListener<T> listener;
    private final String path;
    private final RetryPolicyBuilder<Response2> responses;

    public JsonStore(String resource, JsonStoreListener<T> listener) {
        // For resource prefs the path is /jsonstore/prefs, and removeEntry appends /id to it.
        path = String.format("/jsonstore/%s", resource);

        this.listener = listener;

        // The default filter accepts any non-null response. Create and remove call setFilter on
        // this same builder with their own rule before building, while fetch and update set this
        // default rule again before building.
        this.responses = ApiRetryPolicy.newBuilder()
                .setFilter(acceptAnyResponse())
                .setMaxAttempts(3);
    }

    /**
     * Accepts every non-null response, error statuses included, so fetch and update get the first
     * answer delivered without a retry based on its status.
     */
    private Filter2<Response2> acceptAnyResponse() {
        return new Filter2<Response2>() {
            @Override
            public boolean accept(Response2 response) {
                return response != null;
            }
        };
    }

    /**
     * A new builder on every call, so headers never carry over between requests.
     */
    private Request2.HeaderBuilder buildHeaders() {
        //accessible only for me
        return new Request2.HeaderBuilder().add("X-Good-GEMS-Scope", "USER");
    }

    /**
     * Creates the entry.
     * If creation succeeds, call onUpdated, otherwise call onCreateFailed.
     */
    private void createEntry(final T value) {
        LauncherLog.info(JsonStore.class, "Create jsonstore entry for " + path);

        Request2 request = Request2.post("com.solmetro.gdservice.enterprise.followme", path, buildHeaders(),
                new RequestBody(ContentType2.JSON, value));

        // Only a successful response passes this filter, so failures are sent again. The callback
        // still checks isSuccessful because network failures and invalid requests reach it without
        // passing the filter.
        HttpClientProvider.getInstance().execute(request,
                responses.setFilter(new Filter2<Response2>() {
                    @Override
                    public boolean accept(Response2 response) {
                        return response != null && response.isSuccessful();
                    }
                }).build(), new ResponseCallback() {
                    @Override
                    public void onResponse(Response2 response, Request2 request) {
                        if (response.isSuccessful()) {
                            listener.onUpdated(value);
                        } else {
                            listener.onCreateFailed(value);
                        }
                    }
                });
    }

    private void removeEntry(final String id) {
        // A null id, as from deleteAll, targets the whole resource path; id 42 gives the resource
        // path followed by /42.
        String path = id != null ? this.path + "/" + id : this.path;
        LauncherLog.info(JsonStore.class, "Delete jsonstore entry for " + path);

        Request2 request = Request2.delete("com.solmetro.gdservice.enterprise.followme", path,
                buildHeaders());

        HttpClientProvider.getInstance().execute(request,
                responses.setFilter(new Filter2<Response2>() {
                    //a missing entry counts as removed
                    @Override
                    public boolean accept(Response2 response) {
                        // A 404 is accepted here, and onRemoved below treats it as removed too.
                        return response != null && (response.getHttpStatus() == 404 || response.isSuccessful());
                    }
                }).build(),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Response2 response, Request2 request) {
                        // Other statuses reach no listener method, and onRemoved receives null
                        // after deleteAll.
                        if (response.isSuccessful() || response.getHttpStatus() == 404) {
                            listener.onRemoved(id);
                        }
                    }
                });
    }

    public void deleteAll() {
        removeEntry(null);
    }

    public void fetch(final Class<T> clazz) {
        LauncherLog.info(JsonStore.class, "Get jsonstore entry for " + path);

        Request2 request = Request2.get("com.solmetro.gdservice.enterprise.followme", path,
                buildHeaders());

        HttpClientProvider.getInstance().execute(request, responses.setFilter(acceptAnyResponse()).build(),
                new ResponseCallback() {
                    @Override
                    public void onResponse(Response2 response, Request2 request) {
                        // Only a successful response is parsed into clazz; failures reach no
                        // listener method.
                        if (response.isSuccessful()) {
                            listener.onFetched(response.getBodyAs(clazz));
                        }
                    }
                });
    }

    /**
     * Sends an update request.
     * If the entry does not exist (404), it is created instead.
     * If update succeeds, call onUpdated.
     */
    public void update(final T value) {
        LauncherLog.info(JsonStore.class, "Update jsonstore entry for " + path);

        Request2 request = Request2.put("com.solmetro.gdservice.enterprise.followme", path,
                buildHeaders(),
                new RequestBody(ContentType2.JSON, value));

        // The request factory does not treat a PUT 404 as a server fault, and the accept-any
        // filter delivers it here, where it triggers createEntry with the same value.
        HttpClientProvider.getInstance().execute(request, responses.setFilter(acceptAnyResponse()).build(), new ResponseCallback() {
            @Override
            public void onResponse(Response2 response, Request2 request) {
                if (response.getHttpStatus() == 404) {
                    createEntry(value);
                } else if (response.isSuccessful()) {
                    listener.onUpdated(value);
                }

            }
        });
    }

    public void remove(String id) {
        removeEntry(id);
    }

    /**
     * onUpdated is called both after a successful update and after a successful create.
     */
    public interface JsonStoreListener<T> {
        void onUpdated(T value);

        void onRemoved(String id);

        void onCreateFailed(T value);

        void onFetched(T value);
    }
}
