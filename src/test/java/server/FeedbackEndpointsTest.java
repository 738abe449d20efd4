package server;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The inoculation feedback calls of FeedbackApi, made as JsonPostRequest makes them. */
public class FeedbackEndpointsTest {

    private BackendServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        base = server.start();
        Store.User user = server.store().addUser("13800000001", null, 0);
        token = server.store().openSession(user.id).token;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void committedFeedbackIsListedAndFound() throws IOException {
        long child = addChild("小明", "2026-01-05");
        long id = commit(child, "有点发热");
        JsonArray list = ok("appmsgmanage/inoculate/get-list", map("childIds", Collections.singletonList(child), "page", 1, "pageSize", 20)).getAsJsonArray();
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getAsJsonObject().get("feedbackId").getAsLong());
        JsonObject found = ok("appmsgmanage/inoculate/find", map("childId", child, "feedbackId", id)).getAsJsonObject();
        assertEquals("0101", found.getAsJsonArray("inoculateFeedbackVccVoList").get(0).getAsJsonObject().get("vccId").getAsString());
    }

    @Test
    public void appendedDescriptionIsAddedToTheFeedback() throws IOException {
        long child = addChild("小明", "2026-01-05");
        long id = commit(child, "有点发热");
        ok("appmsgmanage/inoculate/add", map("childId", child, "feedbackId", id, "descr", "已退热", "imgUrls", "a.jpg,b.jpg"));
        JsonArray details = ok("appmsgmanage/inoculate/find", map("childId", child, "feedbackId", id)).getAsJsonObject().getAsJsonArray("inoculateFeedbackDetailVoList");
        assertEquals(2, details.size());
        assertEquals("已退热", details.get(1).getAsJsonObject().get("descr").getAsString());
        assertEquals(2, details.get(1).getAsJsonObject().getAsJsonArray("imgUrls").size());
    }

    private long commit(long child, String descr) throws IOException {
        return ok("appmsgmanage/inoculate/commit", map("userName", "13800000001", "childId", child, "childName", "小明",
                "tempType", 1, "swellingType", 0, "indurationType", 0, "inoculationTime", "2026-01-05",
                "vccList", Collections.singletonList(map("vccId", "0101", "vccName", "乙肝疫苗", "vccIdx", 1, "vccIdxNum", 3)),
                "descr", descr, "imgUrls", "")).getAsLong();
    }

    // ---- helpers

    private long addChild(String name, String birthday) throws IOException {
        Map<String, Object> care = new HashMap<>();
        care.put("hospitalId", null);
        return ok("child/addChild", map("name", name, "birthday", birthday, "gender", 1, "relativeId", 1,
                "regionId", 110101, "childCareVo", care)).getAsJsonObject().get("id").getAsLong();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private JsonElement ok(String path, Map<String, Object> params) throws IOException {
        JsonObject reply = call(path, params);
        assertEquals(reply.toString(), Codes.OK, reply.get("code").getAsString());
        return reply.get("data");
    }

    /** As JsonPostRequest.finishRequest + ApiSigner.addSignature. */
    private JsonObject call(String path, Map<String, Object> params) throws IOException {
        Map<String, Object> map = new TreeMap<>(params);
        map.put("token", token);
        map.put("timestamp", System.currentTimeMillis());
        map.put("sign", BackendServer.md5Hex(new Gson().toJson(map)));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(map).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
