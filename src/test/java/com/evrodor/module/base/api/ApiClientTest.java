/*
 * Runs ApiClient.execute against a JDK HttpServer on a free local port, with
 * ApiRequest.HOST_PROPERTY pointed at it so that requests to the code's own host land there. Each
 * test sets the status and body the server will reply with, makes one call, and reads which of the
 * listener's two branches ran from the success and error fields. The assertions read those fields
 * right after execute returns, with no waiting.
 */
package com.evrodor.module.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrodor.module.base.api.response.ApiResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The listener branches of a call, against a local server that the host setting points the
 * code's host at.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * This is the type the reply's data object is parsed into; only name is checked.
     */
    public static class Payload {
        public String name;
    }

    private HttpServer server;
    private int status;
    private String reply;
    private ApiResponse<Payload> success;
    private ApiException error;

    private final TypedApiCallback<Payload> listener = new TypedApiCallback<Payload>() {
        @Override
        public void onSuccess(ApiResponse<Payload> response) {
            success = response;
        }

        @Override
        public void onError(ApiException e) {
            error = e;
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the host setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // status and reply are read when a request arrives, so call() must set them before it
            // executes.
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The property replaces the scheme, host and port of the code's hosts, so the probe URL in
        // call() reaches this server.
        System.setProperty(ApiRequest.HOST_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the property keeps the redirect out of other test classes that run in the same
        // JVM.
        System.clearProperty(ApiRequest.HOST_PROPERTY);
    }

    private void call(int status, String reply) {
        this.status = status;
        this.reply = reply;
        // The listener is shared and its fields are never reset, so each test makes exactly one
        // call.
        ApiClient.execute(UrlRequest.of("https://api.example/probe"), listener);
    }

    @Test
    public void successfulCodeDeliversTheTypedData() {
        call(200, "{\"code\":\"00000\",\"data\":{\"name\":\"ok\"}}");

        assertNull(error);
        // A code of 00000 reaches onSuccess with its data parsed into Payload.
        assertEquals("ok", success.getData().name);
    }

    @Test
    public void otherCodeDeliversTheServersCodeAndMessage() {
        call(200, "{\"code\":\"01234\",\"errorMsg\":\"refused\"}");

        assertNull(success);
        assertEquals("01234", error.getCode());
        // Any other code reaches onError with the server's code and its errorMsg as the detail,
        // even though the HTTP status is 200.
        assertEquals("refused", error.getDetail());
    }

    @Test
    public void httpErrorStatusIsAnInvalidResponse() {
        call(500, "{}");

        // A 500 status is reported as an invalid response whatever the body contains.
        assertTrue(error.isInvalidResponse());
    }

    @Test
    public void unparsableBodyIsAParseError() {
        call(200, "<html>down</html>");

        // A 200 status with a body that is not JSON gives CODE_PARSE_ERROR.
        assertEquals(ApiException.CODE_PARSE_ERROR, error.getCode());
    }

    @Test
    public void unreachableServerIsANetworkError() {
        // Stopping the server before the call makes the connection fail, and that failure arrives
        // as a network error.
        server.stop(0);
        call(200, "");

        assertTrue(error.isNetworkError());
    }
}
