/*
 * Fills in an outgoing Apache HttpUriRequest from a Request2 and a ClientInfo. addHeaders writes
 * the fixed client headers first and then the request's own headers. applyBody writes a UTF-8
 * string body only when the request has one and the request type can hold an entity. Both calls
 * use addHeader, which appends rather than replaces, so calling either one twice sends its headers
 * twice.
 */
package com.solmetro.launcher.http.handler;

import com.solmetro.gd.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.launcher.clientinfo.ClientInfo;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.request.RequestBody;

import java.nio.charset.UnsupportedCharsetException;

public class RequestDecorator {
    private final HttpUriRequest request;
    private final ClientInfo clientInfo;
    private final Request2 requestData;

    public RequestDecorator(HttpUriRequest request, Request2 requestData, ClientInfo clientInfo) {
        this.request = request;
        this.clientInfo = clientInfo;
        this.requestData = requestData;
    }

    private boolean isEntityEnclosing() {
        // Only request types built on this base can take an entity. Any other request fails this
        // check, and applyBody drops its body without notice.
        return request instanceof HttpEntityEnclosingRequestBase;
    }

    private void addStandardHeaders() {
        // Accept comes from the request's expected content type, while Content-Type in writeBody
        // comes from the body itself, so the two can differ.
        request.addHeader("Accept", requestData.getContentType().getMimeType());
        request.addHeader("x-user-agent", clientInfo.getPlatform());
        request.addHeader("x-gc-version", clientInfo.getVersion());
        // getToken is called once for each of the two header names, so the token source is asked
        // twice per request.
        request.addHeader("X-Good-GD-AuthToken", clientInfo.getToken());
        request.addHeader("X-Auth-Token", clientInfo.getToken());
    }

    private void writeBody() {
        HttpEntityEnclosingRequestBase base = (HttpEntityEnclosingRequestBase) request;
        RequestBody body = requestData.getBody();

        try {
            base.setEntity(new StringEntity(body.serialize(), "UTF-8"));
            base.addHeader("Content-Type", body.getContentType().getMimeType());
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    public void addHeaders() {
        addStandardHeaders();
        for (Request2.Header2 header : requestData.getHeaders()) {
            request.addHeader(header.name, header.value);
        }
    }

    public void applyBody() {
        if (requestData.hasBody() && isEntityEnclosing()) {
            writeBody();
        }
    }
}
