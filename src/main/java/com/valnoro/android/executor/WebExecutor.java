/*
 * Runs one API request synchronously and turns the HTTP exchange into a Response. execute picks
 * the URL, builds the method through newHttpRequest, attaches a multipart or JSON body, and sets
 * the headers. Once the call returns, it either hands back the open content stream or reads the
 * body as text. It then classifies the text with resultCode and parses it on success. The executor
 * status moves from EXECUTING to COMPLETED or FAILED along the way. The HTTP client is closed in
 * finally, except when a stream was handed to the caller.
 */
package com.valnoro.android.executor;

import android.content.Context;
import android.text.TextUtils;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpEntityEnclosingRequestBase;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.ErrorMessage;
import com.valnoro.android.model.WorkspaceEntityList;
import com.valnoro.android.sdk.R;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.json.parser.WorkspaceEntityListParser;
import com.valnoro.android.watchdoxapi.utils.JSONMapper;
import com.valnoro.api.sdk.Util;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request to serverUrl + its resource path (a path starting with "http" is used as is),
 * with "Authorization: Bearer token" when a token is given. A 2xx answer is read as the request's
 * result type (stream, text or JSON model; a workspace entity list through its parser); other
 * answers and the server's error envelope become a failure code with the server's message.
 */
class WebExecutor extends BaseExecutor {

    @Override
    public <T> Response<T> execute(Context context, Request<T> request, String serverUrl, String authToken) {
        setExecutorStatus(ExecutorStatus.EXECUTING);
        String path = request.getResourcePath();
        // The check ignores case, so a path starting with "HTTPS" is also used as is. A path such
        // as "/rooms/list" is appended to serverUrl with no separator added.
        String url = path.toLowerCase().startsWith("http") ? path : serverUrl + path;
        // The flag is true only when the resource text is exactly "true". "TRUE" or " true" gives
        // false.
        HttpClient client = Util.initHttpClient(false, "true".equals(context.getString(R.string.allow_untrusted_ssl_connections)));
        // Tells the finally block to leave the client open, because the caller still reads the
        // returned content stream.
        boolean streamed = false;
        try {
            HttpRequestBase http = newHttpRequest(request.getRequestType(), url);
            if (http instanceof HttpEntityEnclosingRequestBase) {
                // Only POST and PUT can carry an entity. On GET or DELETE, the body and multipart
                // builder are ignored. When both are set, the multipart builder wins.
                if (request.getMultiPartBuilder() != null) {
                    ((HttpEntityEnclosingRequestBase) http).setEntity(request.getMultiPartBuilder().build());
                } else if (request.getEntityBody() != null) {
                    http.setHeader("Content-Type", "application/json;charset=UTF-8");
                    ((HttpEntityEnclosingRequestBase) http).setEntity(new ByteArrayEntity(request.getEntityBody().getBytes(StandardCharsets.UTF_8)));
                }
            }
            http.setHeader("accept", "application/json, text/plain, */*");
            http.setHeader("user-agent", ValnoroSDKUtils.getUserAgent(context));
            if (!TextUtils.isEmpty(authToken)) {
                http.setHeader("Authorization", "Bearer " + authToken);
            }
            HttpResponse httpResponse = client.execute(http);
            // Cancellation is noticed only after the server has answered, and that answer is then
            // discarded.
            if (isCancelled()) {
                return Response.createResponseWithResultCode(request, ResultCode.CANCELLED);
            }
            int status = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            // status / 100 == 2 covers 200 to 299. A stream request that gets a non-2xx answer
            // falls through to the text path, so the server's error message is still read.
            if (status / 100 == 2 && InputStream.class.isAssignableFrom(request.getResultType())) {
                streamed = true;
                setExecutorStatus(ExecutorStatus.COMPLETED);
                return Response.createResponseForInputStreamRequest(request, entity.getContent());
            }
            // A missing entity becomes "", so the contains checks in resultCode need no null
            // handling. For example, a 204 with no entity gives SUCCESS.
            String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            Response<T> response = new Response<T>(request);
            ResultCode code = resultCode(status, body);
            response.setResultCode(code);
            if (code == ResultCode.SUCCESS) {
                response.setRawInputForCache(body);
                // If the response lacks that header, the list is set but empty.
                if (request.getHeaderToReturn() != null) {
                    List<String> values = new ArrayList<String>();
                    for (Header header : httpResponse.getHeaders(request.getHeaderToReturn())) {
                        values.add(header.getValue());
                    }
                    response.setHeaderField(values);
                }
                // The result depends on the result type. String gets the raw body, even "". An
                // empty body gives null for any other type. WorkspaceEntityList goes through its
                // parser, and every other type goes through JSONMapper.
                response.setResult(String.class.equals(request.getResultType()) ? (T) body
                        : TextUtils.isEmpty(body) ? null : WorkspaceEntityList.class.equals(request.getResultType()) ? (T) WorkspaceEntityListParser.parse(body)
                        : JSONMapper.getObjectFromJsonData(body, request.getResultType()));
                setExecutorStatus(ExecutorStatus.COMPLETED);
            } else {
                response.setErrorMessage(ErrorMessage.createErrorMessage(body, status));
                setExecutorStatus(ExecutorStatus.FAILED);
            }
            return response;
        } catch (IOException | JSONException e) {
            WDLog.getLog().printStackTrace(e);
            setExecutorStatus(ExecutorStatus.FAILED);
            return Response.createResponseWithResultCode(request, ResultCode.NETWORK_ERROR);
        } finally {
            // Also runs on the cancelled, failure and exception paths, so the client is closed on
            // each of them.
            if (!streamed && client instanceof CloseableHttpClient) {
                try {
                    ((CloseableHttpClient) client).close();
                } catch (IOException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
    }

    /**
     * A null type gets GET, and so does any enum value not listed.
     */
    private static HttpRequestBase newHttpRequest(Request.RequestType type, String url) {
        if (type == null) {
            return new HttpGet(url);
        }
        switch (type) {
            case POST:
                return new HttpPost(url);
            case PUT:
                return new HttpPut(url);
            case DELETE:
                return new HttpDelete(url);
            default:
                return new HttpGet(url);
        }
    }

    /**
     * A failed token reads as an expired session (the manager then asks for a new token once), a
     * refused refresh grant as INVALID_OAUTH_GRANT; the error envelope counts whatever the status.
     */
    private static ResultCode resultCode(int status, String body) {
        // Checked before the status, so a 401 whose body contains invalid_grant gives
        // INVALID_OAUTH_GRANT, not SESSION_EXPIRE_ERROR.
        if (body.contains("invalid_grant")) {
            return ResultCode.INVALID_OAUTH_GRANT;
        }
        if (status == 401 || body.contains("invalid_token") || body.contains("Token expired") || body.contains("Token validation failed")) {
            return ResultCode.SESSION_EXPIRE_ERROR;
        }
        // The envelope match is literal, spaces around the colon included. A 200 with that text
        // skips SUCCESS and, not being 403 or 404, ends as SERVER_ERROR.
        if (status / 100 == 2 && !body.contains("\"severity\" : \"ERROR\"")) {
            return ResultCode.SUCCESS;
        }
        if (status == 403) {
            return ResultCode.UNPERMITTED_USER;
        }
        // Any other non-2xx status, 500 for example, gives SERVER_ERROR.
        return status == 404 ? ResultCode.DOCUMENT_NOT_FOUND : ResultCode.SERVER_ERROR;
    }

    /**
     * The server holds the data, so there is nothing to store here.
     */
    @Override
    public <T> boolean cacheResponse(Context context, Request<T> request, Response<T> response) {
        return false;
    }
}
