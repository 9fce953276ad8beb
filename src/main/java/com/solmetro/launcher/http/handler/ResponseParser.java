/*
 * Adapts Apache's ResponseHandler to build a Response2. handleResponse hands the response to
 * parse, which wraps it and passes the status code, header map and body bytes to
 * Response2.fromHttp. An IOException from reading the body propagates to the caller.
 */
package com.solmetro.launcher.http.handler;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.ResponseHandler;
import com.solmetro.launcher.response.Response2;

import java.io.IOException;

public class ResponseParser implements ResponseHandler {

    public ResponseParser() { }

    public Response2 parse(HttpResponse response) throws IOException {
        HttpResponseWrapper wrapper = new HttpResponseWrapper(response);

        return Response2.fromHttp(
            wrapper.getStatusCode(),
            wrapper.getHeaders(),
            wrapper.getBody()
        );

    }

    @Override
    public Object handleResponse(HttpResponse httpResponse) throws IOException {
        return parse(httpResponse);
    }
}
