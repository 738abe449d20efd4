package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * A path of the backend stand-in that answers in its own form rather than in the app's JSON
 * envelope (the Qiniu upload protocol, the stored files).
 */
public interface RawEndpoint {

    void handle(HttpExchange exchange, byte[] body) throws IOException;
}
