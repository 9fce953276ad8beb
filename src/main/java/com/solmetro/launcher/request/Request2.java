/*
 * Describes one outgoing HTTP call: the target service name, method, path, headers and an optional
 * body, created only through the per-method static factories. Everything is fixed at construction
 * except the endpoint handler, which is attached later with setHandler. describe and toString
 * render the call for logging, and describe shows the body through RequestBody's sanitizing
 * getSafeBody.
 */
package com.solmetro.launcher.request;

import android.support.annotation.NonNull;

import com.solmetro.launcher.servers.ServerEndpoint;

import java.util.LinkedList;
import java.util.List;

public class Request2 {
    private final String service;
    private final HttpMethod method;
    private final String path;
    /**
     * Only field assigned after construction; it stays null until setHandler is called.
     */
    private ServerEndpoint handler;
    private final RequestBody body;
    private final Header2[] headers;
    /**
     * No code here reassigns this, so getContentType reports JSON for every request, whatever the
     * body's own content type is.
     */
    private ContentType2 contentType = ContentType2.JSON;

    private Request2(String service, HttpMethod method, String path, HeaderBuilder headers, RequestBody body) {
        this.service = service;
        this.method = method;
        this.path = path;
        // A null builder becomes an empty array, so getHeaders never returns null.
        this.headers = headers == null ? new Header2[]{} : headers.build();
        this.body = body;
    }

    /**
     * GET and DELETE are built with a null body, so hasBody is false for them.
     */
    public static Request2 get(String service, String path, HeaderBuilder headers) {
        return new Request2(service, HttpMethod.GET, path, headers, null);
    }

    public static Request2 put(String service, String path, HeaderBuilder headers, @NonNull RequestBody body) {
        return new Request2(service, HttpMethod.PUT, path, headers, body);
    }

    public static Request2 delete(String service, String path, HeaderBuilder headers) {
        return new Request2(service, HttpMethod.DELETE, path, headers, null);
    }

    public static Request2 post(String service, String path, HeaderBuilder headers, @NonNull RequestBody body) {
        return new Request2(service, HttpMethod.POST, path, headers, body);
    }

    public String getService(){
        return this.service;
    }

    public void setHandler(ServerEndpoint handler) {
        this.handler = handler;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public ServerEndpoint getHandler() {
        return this.handler;
    }

    public RequestBody getBody() {
        return body;
    }

    public Header2[] getHeaders() {
        return headers;
    }

    public ContentType2 getContentType() {
        return contentType;
    }

    /**
     * Needs both a body and a non-null body content type; describe relies on this to choose
     * between the body text and "Empty".
     */
    public boolean hasBody(){
        return body != null && body.getContentType()!= null;
    }

    /**
     * Example output: "Method :GET;Service :svc;PATH :/a;Body :Empty".
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Method :");
        sb.append(getMethod());
        sb.append(";");

        sb.append("Service :");
        sb.append(getService());
        sb.append(";");

        sb.append("PATH :");
        sb.append(getPath());
        sb.append(";");

        sb.append("Body :");
        if(hasBody()){
            sb.append(getBody().getSafeBody());
        }else{
            sb.append("Empty");
        }
        return sb.toString();
    }

    @Override
    public String toString(){
        // Produces four lines: method, service, path, then the fixed text ("") with no body
        // contents.
        return new StringBuilder(getMethod().toString())
                .append("\n").append(getService())
                .append("\n").append(getPath())
                .append("\n(").append("\"").append("\")").toString();
    }

    public enum HttpMethod {
        POST, PUT, DELETE, GET
    }

    public static class Header2{
        public final String name;
        public final String value;

        public Header2(String n, String v){
            this.name = n;
            this.value = v;
        }

    }

    /**
     * Keeps headers in insertion order and keeps duplicate names; build copies them into a new
     * array, so later add calls leave earlier built arrays unchanged.
     */
    public static class HeaderBuilder{
        private final List<Header2> headers = new LinkedList<>();

        public HeaderBuilder add(String n, String v){
            headers.add(new Header2(n, v));
            return this;
        }

        public Header2[] build(){
            return headers.toArray(new Header2[headers.size()]);
        }
    }
}
