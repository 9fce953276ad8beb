/*
 * Builds an Apache HTTP request aimed at the endpoint that ServerDirectory holds for a request's
 * service, and judges the finished response. createRequest records the chosen endpoint on the
 * request, and validateResponse reads it back, storing it on success or asking ServerDirectory to
 * move on after a retryable failure. A thrown RequestException makes the executor send the same
 * PendingRequest again; otherwise the response goes through the request's filter and is delivered.
 */
package com.solmetro.launcher.http;

import android.text.TextUtils;

import com.solmetro.gd.apache.http.client.ResponseHandler;
import com.solmetro.gd.apache.http.client.methods.HttpDelete;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.client.methods.HttpPut;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.launcher.http.handler.RequestDecorator;
import com.solmetro.launcher.http.handler.ResponseParser;
import com.solmetro.launcher.clientinfo.DefaultClientInfo;
import com.solmetro.launcher.errors.MessageException;
import com.solmetro.launcher.errors.RequestException;
import com.solmetro.launcher.request.PendingRequest;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.servers.ServerDirectory;
import com.solmetro.launcher.servers.ServerEndpoint;
import com.solmetro.launcher.util.LauncherLog;

import java.net.URI;

public class HttpRequestFactory implements RequestTask.RequestFactory {
    /**
     * A method other than these four cases falls back to GET.
     */
    private HttpUriRequest createMethod(URI uri, Request2.HttpMethod method) {
        switch (method) {
            case POST:
                return new HttpPost(uri);
            case PUT:
                return new HttpPut(uri);
            case DELETE:
                return new HttpDelete(uri);
            case GET:
                return new HttpGet(uri);
        }
        return new HttpGet(uri);
    }

    /**
     * Path is checked first, so a request missing both reports the path. resolve appends a
     * relative path such as items after the base's last slash, while an absolute one such as
     * /jsonstore/x replaces the base's whole path.
     */
    private URI buildUri(String baseUrl, String path, String service) throws MessageException {
        if(TextUtils.isEmpty(path)) {
            throw new MessageException("Request path can not be empty for service "+service);
        }
        if(TextUtils.isEmpty(baseUrl)) {
            throw new MessageException("Request base url can not be empty for service "+service);
        }
        return URI.create(baseUrl).resolve(path);
    }

    /**
     * A 404 to PUT or DELETE means the entry is absent, not that the server failed, so it skips
     * server switching and reaches the filter; JsonStore relies on this to create on update and to
     * count a delete as done.
     */
    private boolean isMissingOnServer(Request2 request, Response2 response) {
        return (request.getMethod() == Request2.HttpMethod.PUT
                || request.getMethod() == Request2.HttpMethod.DELETE)
                && response.getHttpStatus() == 404;
    }

    /**
     * Network failures and invalid requests are delivered without consulting the filter. Any other
     * response the filter rejects is thrown back with the filter's next delay, in milliseconds,
     * for the executor to resend.
     */
    private void checkResponse(PendingRequest pendingRequest) throws RequestException {
        if (!pendingRequest.getResponse().isNetworkFailure() && !pendingRequest.getResponse().isInvalidRequest()
                && !pendingRequest.passesFilter()) {
            throw new RequestException(pendingRequest, pendingRequest.getFilter().nextDelay());
        }
        pendingRequest.deliver();
    }

    @Override
    public ResponseHandler<Response2> createResponseHandler() {
        return new ResponseParser();
    }

    @Override
    public HttpUriRequest createRequest(PendingRequest pendingRequest) throws MessageException {
        Request2 request = pendingRequest.getRequest();
        final String service = request.getService();
        // No endpoint leaves the base URL null, so buildUri throws and the executor turns that
        // into an invalid-request response.
        ServerEndpoint endpoint = ServerDirectory.getEndpoint(service);
        String baseUrl = endpoint != null ? endpoint.getUrl() : null;
        String path = request.getPath();
        // Stored even when null, so validateResponse stores or moves past exactly the endpoint
        // that served this attempt.
        request.setHandler(endpoint);

        HttpUriRequest httpRequest = createMethod(
                buildUri(baseUrl, path, service), request.getMethod());

        RequestDecorator fillHeaders =
                new RequestDecorator(httpRequest, request, new DefaultClientInfo(baseUrl));
        fillHeaders.addHeaders();
        fillHeaders.applyBody();

        return httpRequest;
    }

    @Override
    public void validateResponse(PendingRequest pendingRequest) throws RequestException {
        Request2 request = pendingRequest.getRequest();
        Response2 response = pendingRequest.getResponse();

        LauncherLog.info(this, "RequestTask finished: status " + response.getHttpStatus()
                + " for url " + request.getPath());
        LauncherLog.verbose(this, "Request : " + request.describe());
        LauncherLog.verbose(this, "Response : " + response.describe());

        // Success stores the answering endpoint for the service. A retryable failure restarts the
        // request only when acceptEndpoint returns true, and the restart's createRequest looks the
        // endpoint up again; every other case falls through to checkResponse.
        if (response.isSuccessful()) {
            ServerDirectory.putEndpoint(request.getService(), request.getHandler());
        } else if (response.isRetryable() && !isMissingOnServer(request, response)) {
            if (ServerDirectory.acceptEndpoint(request.getService(), request.getHandler())) {
                LauncherLog.info(this, "Cannot connect to the current server,Trying another server..");
                throw new RequestException(pendingRequest);
            }
        }
        checkResponse(pendingRequest);
    }
}
