package com.solmetro.launcher.http;

import android.support.annotation.NonNull;

import com.solmetro.gd.apache.http.client.ResponseHandler;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.launcher.errors.MessageException;
import com.solmetro.launcher.errors.RequestException;
import com.solmetro.launcher.request.PendingRequest;
import com.solmetro.launcher.response.Response2;

/**
 * This class has to be extended in order to perform Launcher requests over network.
 * <p/>
 * A 'RequestFactory' implements 'createResponseHandler()', 'createRequest()' and 'validateResponse()'
 * based on what kind of server response needs to be handled.
 * <p/>
 * Can use 'AsyncRequestExecutor' or a custom subclass of RequestTask.
 */
public abstract class RequestTask {
    private final GDHttpClient httpClient;
    private final RequestFactory requestFactory;


    public RequestTask(@NonNull GDHttpClient httpClient,
                       @NonNull RequestFactory requestFactory) {
        this.httpClient = httpClient;
        this.requestFactory = requestFactory;
    }

    protected GDHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Hands the request straight to run. AsyncRequestExecutor also re-enters here for its delayed
     * retries.
     */
    public void execute(PendingRequest pendingRequest) {
        run(pendingRequest);
    }

    /**
     * Implementations own the sending. The factory supplies the HTTP request, the response handler
     * and validation.
     */
    protected abstract void run(PendingRequest pendingRequest);

    protected RequestFactory getRequestFactory() {
        return requestFactory;
    }

    /**
     * Used for translating a Request2 object to HttpUriRequest object and handling response
     */
    public interface RequestFactory {
        ResponseHandler<Response2> createResponseHandler();
        /**
         * Throws MessageException when no HTTP request can be built, for example an empty path or
         * base URL in HttpRequestFactory.
         */
        HttpUriRequest createRequest(PendingRequest pendingRequest) throws MessageException;
        /**
         * Throws RequestException to signal that the request has to be sent again.
         */
        void validateResponse(PendingRequest pendingRequest) throws RequestException;
    }
}
