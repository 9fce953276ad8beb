/*
 * Turns a response from the bundled Apache HTTP client into plain Java values: status code, header
 * map and body bytes. Headers go through HeaderMap, which groups values under lower-cased names,
 * and the body is copied into a byte array. getBody reads the entity's content stream to its end,
 * so that stream is used up by the call. A null header array gives an empty map, and a missing
 * entity gives an empty array, rather than null.
 */
package com.solmetro.launcher.http.handler;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpResponseWrapper {

    private final HttpResponse response;
    
    public HttpResponseWrapper(HttpResponse response) { this.response = response; }

    // Collects header values under lower-cased names
    private static class HeaderMap {
        private final Map<String, List<String>> headers = new HashMap<>();

        /**
         * The first time a name is seen, an empty list is created and registered, so putHeader can
         * append without a null check.
         */
        private List<String> getValues(String key) {
            return headers.containsKey(key) ? headers.get(key) : createValues(key);
        }

        private List<String> createValues(String key) {
            List<String> values = new ArrayList<>();
            headers.put(key, values);
            return values;
        }

        public Map<String, List<String>> toMap() {
            return new HashMap<>(headers);
        }

        public void putHeader(Header header) {
            // Locale.US keeps lower-casing independent of the device language. For example,
            // "Set-Cookie: a" then "set-cookie: b" give {"set-cookie": [a, b]}, with values kept
            // in arrival order.
            getValues(header.getName().toLowerCase(Locale.US)).add(header.getValue());
        }
    }
    
    private Map<String, List<String>> parseHeaders(Header[] headerList) {
        HeaderMap map = new HeaderMap();

        for (Header header : headerList) {
            map.putHeader(header);
        }

        return map.toMap();
    }

    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream readBytes = new ByteArrayOutputStream();
    
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1, so a body of any length is gathered
        // whole. An empty stream yields a zero-length array.
        for (int length; (length = inputStream.read(buffer)) != -1;) {
            readBytes.write(buffer, 0, length);
        }

        return readBytes.toByteArray();
    }

    public int getStatusCode() {
        return response.getStatusLine().getStatusCode();
    }

    public Map<String, List<String>> getHeaders() {
        Header[] headers = response.getAllHeaders();

        return headers == null ? Collections.<String, List<String>>emptyMap() : parseHeaders(headers);
    }

    public byte[] getBody() throws IOException {
        HttpEntity entity = response.getEntity();

        return entity == null ? new byte[0] : readBytes(entity.getContent());
    }
}
