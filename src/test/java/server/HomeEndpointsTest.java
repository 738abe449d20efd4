package server;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** The home feed (bbs/content/homepageContent) through HTTP, signed as the app's JsonPostRequest signs it. */
public class HomeEndpointsTest {

    private BackendServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        base = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theFeedServesTheNextPageAfterTheOneThePageArrNames() throws IOException {
        for (int i = 1; i <= HomeEndpoints.PAGE_SIZE + 2; i++) {
            JsonObject content = new JsonObject();
            content.addProperty("contentName", "article " + i);
            content.addProperty("contentType", 1);
            server.home.publish(content);
        }
        JsonObject first = call("bbs/content/homepageContent", new TreeMap<>());
        JsonArray list = first.getAsJsonArray("contentList");
        assertEquals(HomeEndpoints.PAGE_SIZE, list.size());
        assertEquals("article " + (HomeEndpoints.PAGE_SIZE + 2), list.get(0).getAsJsonObject().get("contentName").getAsString());

        Map<String, Object> params = new TreeMap<>();
        params.put("pageArr", first.getAsJsonArray("pageArr"));
        JsonObject second = call("bbs/content/homepageContent", params);
        assertEquals(2, second.getAsJsonArray("contentList").size());
        assertEquals("article 1", second.getAsJsonArray("contentList").get(1).getAsJsonObject().get("contentName").getAsString());

        params.put("pageArr", second.getAsJsonArray("pageArr"));
        assertEquals(HomeEndpoints.PAGE_SIZE, call("bbs/content/homepageContent", params).getAsJsonArray("contentList").size());
    }

    private JsonObject call(String path, Map<String, Object> params) throws IOException {
        Map<String, Object> map = new TreeMap<>(params);
        map.put("timestamp", System.currentTimeMillis());
        map.put("sign", BackendServer.md5Hex(new Gson().toJson(map)));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(map).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        JsonObject envelope = JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
        assertEquals(envelope.toString(), Codes.OK, envelope.get("code").getAsString());
        return envelope.getAsJsonObject("data");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
