/*
 * Represents the outcome of a request. fromHttp builds it from an HTTP status, headers and
 * payload; the other factories create local failures such as SSL, network or invalid-request
 * errors, which carry httpStatus -1, a message and no headers or body. Only 2xx responses keep a
 * body, stored as a UTF-8 string in a RequestBody and read back with getBodyAs. isSuccessful and
 * isRetryable classify the status for callers, and describe renders everything for logs.
 */
package com.solmetro.launcher.response;

import android.text.TextUtils;

import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.request.RequestBody;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class Response2 {
    private final ResponseStatus status;
    private final Map<String, List<String>> headers;
    private final RequestBody body;
    private final int httpStatus;
    private final String errorMessage;

    private Response2(final ResponseStatus status, final int httpStatus, final Map<String, List<String>> headers, final RequestBody body, String errorMessage) {
        this.status = status;
        this.httpStatus = httpStatus;
        this.headers = headers;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    public static Response2 fromHttp(int status, Map<String, List<String>> headers, byte[] payload) {
        if (isSuccessStatus(status)) {
            // The map lookup is exact, so only a lowercase "content-type" key is found, and only
            // its first value is parsed; otherwise the body is UNKNOWN.
            List<String> contentTypeHeaders = headers.get("content-type");
            ContentType2 contentType = !(contentTypeHeaders == null || contentTypeHeaders.isEmpty())
                    ? ContentType2.parse(contentTypeHeaders.get(0))
                    : ContentType2.UNKNOWN;
            // Payload must be non-null; it is decoded as UTF-8 and kept as a String, so the body's
            // runtime class is String.
            String payloadStr = new String(payload, StandardCharsets.UTF_8);
            RequestBody body = new RequestBody(contentType, payloadStr);
            return new Response2(ResponseStatus.HTTP_STATUS_SUCCESSFUL, status, headers, body, null);
        } else if (status == 404) {
            return new Response2(Response2.ResponseStatus.HTTP_NOT_FOUND, status, headers, null, null);
        } else if (status == 422) {
            return new Response2(Response2.ResponseStatus.HTTP_UNPROCESSABLE_ENTITY, status, headers, null, null);
        } else if (status == 500) {
            return new Response2(Response2.ResponseStatus.HTTP_INTERNAL_SERVICE_ERROR, status, headers, null, null);
        } else if (status == 502) {
            return new Response2(Response2.ResponseStatus.HTTP_BAD_GATEWAY, status, headers, null, null);
        } else if (status == 503) {
            return new Response2(Response2.ResponseStatus.HTTP_SERVICE_NOT_AVAILABLE, status, headers, null, null);
        }
        // Any other code, such as 301 or 401, becomes REQUEST_FAILED with httpStatus -1; the code
        // survives only in the message, e.g. "makeServerResponse: bad status 401".
        return requestFailed("makeServerResponse: bad status " + status);
    }


    public static Response2 sslError(final String errorMessage) {
        return new Response2(ResponseStatus.SSL_ERROR, -1, null, null, errorMessage);
    }

    private static boolean isSuccessStatus(int status) {
        return status >= 200 && status < 300;
    }

    public static Response2 requestFailed(final String errorMessage) {
        return new Response2(Response2.ResponseStatus.REQUEST_FAILED, -1, null, null, errorMessage);
    }

    public static Response2 networkFailed(final String errorMessage) {
        return new Response2(Response2.ResponseStatus.REQUEST_NETWORK_FAILED, -1, null, null, errorMessage);
    }

    public static Response2 invalidRequest(final String errorMessage) {
        return new Response2(ResponseStatus.REQUEST_INVALID, -1, null, null, errorMessage);
    }

    /**
     * False only for REQUEST_FAILED and the five listed HTTP error statuses; true for success,
     * SSL, network, invalid and the rest.
     */
    private boolean isRetryableStatus() {
        switch (status) {
            case REQUEST_FAILED:
            case HTTP_NOT_FOUND:
            case HTTP_UNPROCESSABLE_ENTITY:
            case HTTP_INTERNAL_SERVICE_ERROR:
            case HTTP_BAD_GATEWAY:
            case HTTP_SERVICE_NOT_AVAILABLE:
                return false;
            default:
                return true;
        }
    }

    /**
     * Any failure is swallowed and yields null, including the null body of every non-2xx response.
     */
    public <T> T getBodyAs(Class<T> clazz){
        try {
            return body.deserialize(clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccessful() {
        return status == ResponseStatus.HTTP_STATUS_SUCCESSFUL;
    }

    /**
     * Inverts isRetryableStatus, so it is true exactly for REQUEST_FAILED, 404, 422, 500, 502 and
     * 503; for example, a 503 gives HTTP_SERVICE_NOT_AVAILABLE and true, while a 200 gives false.
     */
    public boolean isRetryable() {
        return !isInvalidRequest() && !isNetworkFailure() && !isRetryableStatus();
    }

    public boolean isNetworkFailure() {
        return status == ResponseStatus.REQUEST_NETWORK_FAILED;
    }

    public boolean isInvalidRequest() {
        return status == ResponseStatus.REQUEST_INVALID;
    }

    public int getHttpStatus() {
        return httpStatus;
    }


    /**
     * Header values are printed as each list's toString, and the error message appears only when
     * it is non-empty.
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("Response:");
        sb.append(isSuccessful() ? "SUCCESSFUL" : "ERROR");
        sb.append("(");
        sb.append(httpStatus);
        sb.append(");");
        if (!TextUtils.isEmpty(errorMessage)) {
            sb.append("APIError Details:");
            sb.append(errorMessage);
            sb.append(";");
        }

        sb.append("Response Headers:");
        if (headers != null && !headers.isEmpty()) {
            for (final String key : headers.keySet()) {
                sb.append("  ");
                sb.append("\"");
                sb.append(key);
                sb.append("\"");
                sb.append(" = ");
                sb.append("\"");
                sb.append(headers.get(key));
                sb.append("\"");
                sb.append(",");
            }
        } else {
            sb.append("  ");
            sb.append("Empty header");
        }
        sb.append(";");
        sb.append("Response Body:");
        if (body != null) {
            sb.append(body.getSafeBody());
        } else {
            sb.append("Empty body");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "status: " + status + ", httpStatus: " + httpStatus;
    }

    /**
     * Package-private, so code outside this package classifies responses through the boolean
     * accessors instead.
     */
    enum ResponseStatus {
        HTTP_STATUS_SUCCESSFUL,
        HTTP_STATUS_UNSUCCESSFUL,
        HTTP_NOT_FOUND,
        HTTP_UNPROCESSABLE_ENTITY,
        HTTP_INTERNAL_SERVICE_ERROR,
        HTTP_BAD_GATEWAY,
        HTTP_SERVICE_NOT_AVAILABLE,
        RESPONSE_INVALID,
        REQUEST_FAILED,
        REQUEST_INVALID,
        SSL_ERROR,
        REQUEST_NETWORK_FAILED,
    }
}
