/*
 * Runs each PendingRequest as an AsyncTask on one worker thread, so requests go out one at a time
 * in submission order, then validates the result on the main thread through the RequestFactory.
 * Running tasks are tracked by a key built from service, method, path and body, and submitting a
 * request with an equal key cancels the earlier task. When validation throws RequestException, the
 * same PendingRequest is posted to the main looper and re-enters execute after the retry delay,
 * becoming a new tracked task.
 */
package com.solmetro.launcher.http.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.solmetro.gd.apache.http.client.ResponseHandler;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.http.RequestTask;
import com.solmetro.launcher.errors.MessageException;
import com.solmetro.launcher.errors.RequestException;
import com.solmetro.launcher.request.PendingRequest;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.NetworkUtil;

import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * {@link AsyncRequestExecutor} runs requests on a single background thread.
 *
 * A new request cancels a pending request with the same service, method, path and body.
 * Requests that need to restart are posted again after their retry delay.
 */
public class AsyncRequestExecutor extends RequestTask {
    private final Executor executor = Executors.newFixedThreadPool(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map because tasks are added from whichever thread calls execute and removed in
     * onPostExecute; List keys compare by content.
     */
    private final Map<List<String>, RequestAsyncTask> pendingTasks = new ConcurrentHashMap<>();

    public AsyncRequestExecutor(@NonNull GDHttpClient httpClient,
                                @NonNull RequestFactory requestFactory) {
        super(httpClient, requestFactory);
    }

    /**
     * String.valueOf turns a null body into the text null, so all body-less requests to one
     * service, method and path share a key. Bodies are compared only by their string form.
     */
    private List<String> taskKey(Request2 request) {
        String body = String.valueOf(request.getBody());
        return Arrays.asList(request.getService(), request.getMethod().name(),
                request.getPath(), body + "");
    }

    /**
     * Posted to the main looper so the retry's AsyncTask is created and started from the main
     * thread, as AsyncTask requires.
     */
    private void postRetry(final PendingRequest pendingRequest, long retryAfter) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(pendingRequest);
            }
        }, retryAfter);
    }

    /**
     * put returns the task stored earlier under the same key. cancel(false) does not interrupt a
     * send already under way, but AsyncTask then skips that task's onPostExecute, so its response
     * is never validated or delivered.
     */
    private void trackTask(Request2 request, RequestAsyncTask requestAsyncTask) {
        RequestAsyncTask droppedTask = pendingTasks.put(taskKey(request), requestAsyncTask);
        if (droppedTask != null) {
            LauncherLog.info(this, "Dropped a request: " + request.describe());
            droppedTask.cancel(false);
        }
        LauncherLog.info(this, "Added a task, task count: " + pendingTasks.size());
    }

    @Override
    public void run(PendingRequest pendingRequest) {
        RequestAsyncTask task = new RequestAsyncTask(pendingRequest);
        trackTask(pendingRequest.getRequest(), task);
        task.executeOnExecutor(executor);
    }

    private class RequestAsyncTask extends AsyncTask<Void, Void, PendingRequest> {
        private final PendingRequest request;

        public RequestAsyncTask(PendingRequest pendingRequest) {
            this.request = pendingRequest;
        }
        /**
         * Method to execute GD requests. Called from a background thread.
         */
        private Response2 sendRequest(HttpUriRequest httpUriRequest,
                                     ResponseHandler<Response2> responseHandler) {

            // SocketException is caught before IOException because it is a subclass, and it
            // becomes an SSL-error response. Other IOExceptions and a null result from the client
            // both end as a generic failed response, so this method never returns null.
            try {
                // send request
                Response2 response = getHttpClient().execute(httpUriRequest, responseHandler);
                if (null != response) {
                    LauncherLog.info(this, "Request sent out. " + request.getRequest().describe());
                    return response;
                }
            } catch (SocketException e) {
                LauncherLog.debug(this, "SocketException: " + e.getMessage() + " Invalidate caches");
                return Response2.sslError(e.getMessage());
            } catch (IOException e) {
                LauncherLog.debug(this, "IOException: " + e.getMessage());
            }
            return Response2.requestFailed("Request failed.");
        }

        @Override
        protected PendingRequest doInBackground(Void... params) {
            // Without a network no HTTP request is built; the response is marked as a network
            // failure, which validation delivers without filtering.
            if (!NetworkUtil.isNetworkAvailable(HostingApp.getInstance().getContext())) {
                request.setResponse(Response2.networkFailed("No internet connection"));
            } else {
                ResponseHandler<Response2> responseHandler = getRequestFactory().createResponseHandler();
                Response2 res;
                try {
                    // createRequest throws MessageException for an empty path or base URL; it
                    // becomes an invalid-request response instead of leaving the task.
                    res = sendRequest(getRequestFactory().createRequest(request), responseHandler);
                } catch (MessageException e) {
                    LauncherLog.info(this, "Invalid request: " + e.getErrorMessage());
                    res = Response2.invalidRequest(e.getErrorMessage());
                }
                request.setResponse(res);
            }

            return request;
        }

        @Override
        protected void onPostExecute(PendingRequest pendingRequest) {
            // AsyncTask runs onPostExecute on the main thread, so validation, delivery and retry
            // scheduling all happen there.
            finishTask(pendingRequest);
        }

        protected void finishTask(PendingRequest pendingRequest) {
            // The key is freed before validation, so the logged count covers only tasks still in
            // flight and a restart posted below starts from an empty slot.
            pendingTasks.remove(taskKey(pendingRequest.getRequest()));
            LauncherLog.info(this, "Removed a task, task count: " + pendingTasks.size());

            try {
                // throws RequestException when the request has to be restarted
                getRequestFactory().validateResponse(pendingRequest);
            } catch (RequestException exception) {
                LauncherLog.info(this, "Request needs to restart for "
                        + exception.getRequest().getRequest().getPath()
                        + " after " + exception.getRetryAfter() + "ms");
                // The retry reuses the same PendingRequest and goes through execute again after
                // the delay, in milliseconds.
                postRetry(exception.getRequest(), exception.getRetryAfter());
            }
        }
    }
}
