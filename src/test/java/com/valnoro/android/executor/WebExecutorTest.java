/*
 * Runs a JDK HttpServer on loopback with one fixed answer per document path. list() builds a GET
 * for a guid's annotation list, forces the web executor, skips the cache, and runs the request
 * with token "tok". Each handler records the request's Authorization header, so a test can check
 * what was sent. The three guids give a normal answer, a 401, and a 200 whose body is an error
 * envelope.
 */
package com.valnoro.android.executor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.DocumentAnnotationList;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs requests of the older stack through ValnoRoAPIManager's web executor against a server of the
 * test on the loopback interface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebExecutorTest {

    /**
     * Created fresh for each test in setUp, and stopped in tearDown.
     */
    private HttpServer server;
    private String serverUrl;
    /**
     * Atomic because the handlers run on the server's thread while the test reads on its own; it
     * holds the last request's header.
     */
    private final AtomicReference<String> authorization = new AtomicReference<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port; a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/api/3.0/documents/g1/annotations/list", 200, "{\"userAddressesAnnotationsToDownload\" : [\"a@example.com\"]}");
        // A 401 with an error body, to test token refusal.
        answer("/api/3.0/documents/g2/annotations/list", 401, "{\"error\" : \"invalid_token\"}");
        // Status 200, but with a severity of ERROR and a message carrying code 300.
        answer("/api/3.0/documents/g3/annotations/list", 200,
                "{\"messages\" : [{\"action\" : \"DOCUMENT_NOT_FOUND\", \"text\" : \"gone\", \"code\" : 300}], \"severity\" : \"ERROR\"}");
        // Started after every context is registered; the real port is read only after binding.
        server.start();
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answer(String path, int status, String body) {
        server.createContext(path, exchange -> {
            // Recorded before the response is sent, so it is set by the time the client returns.
            authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            // sendResponseHeaders takes a byte count, so the UTF-8 bytes are measured, not the
            // string's characters.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private Response<DocumentAnnotationList> list(String guid) {
        Request<DocumentAnnotationList> request = new Request<DocumentAnnotationList>(DocumentAnnotationList.class);
        request.setRequestType(Request.RequestType.GET);
        request.setResourcePath("/api/3.0/documents/" + guid + "/annotations/list");
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        // Skipping the cache makes every call reach the server.
        request.setSkipCache(true);
        // A new manager for each call, with the test server's base URL and token "tok".
        return new ValnoRoAPIManager().executeRequest(RuntimeEnvironment.getApplication(), request, serverUrl, "tok");
    }

    @Test
    public void answerIsReadIntoTheModel() {
        Response<DocumentAnnotationList> response = list("g1");
        assertEquals(ResultCode.SUCCESS, response.getResultCode());
        // The executor sends the token with a Bearer prefix.
        assertEquals("Bearer tok", authorization.get());
        assertEquals(Arrays.asList("a@example.com"), response.getResult().getUserAddressesAnnotationsToDownload());
    }

    @Test
    public void refusedTokenIsAnExpiredSession() {
        // HTTP 401 maps to SESSION_EXPIRE_ERROR.
        assertEquals(ResultCode.SESSION_EXPIRE_ERROR, list("g2").getResultCode());
    }

    @Test
    public void errorEnvelopeIsAServerError() {
        Response<DocumentAnnotationList> response = list("g3");
        // Status 200 with an ERROR envelope is still reported as SERVER_ERROR.
        assertEquals(ResultCode.SERVER_ERROR, response.getResultCode());
        // The text comes first and the code follows in parentheses, so "gone" and 300 give "gone
        // (300)".
        assertEquals("gone (300)", response.getErrorMessage().getDetailMessageWithErrorCode());
    }
}
