package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The point calls of PointApi, made as JsonPostRequest makes them. */
public class PointsEndpointsTest {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private BackendServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        base = server.start();
        Store.User user = server.store().addUser("13800000001", null, 0);
        token = server.store().openSession(user.id).token;
        server.points.clock = Clock.fixed(Instant.parse("2026-12-14T02:00:00Z"), ZONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingInAddsPointsOnceADay() throws IOException {
        ok("point/signin", map("ruleId", 1, "showModel", 0));
        JsonObject again = call("point/signin", map("ruleId", 1, "showModel", 0));
        assertEquals(PointsEndpoints.REFUSED, again.get("code").getAsString());
        assertEquals(5, ok("point/getUserPointInfo", map()).getAsJsonObject().get("pointTotal").getAsInt());

        server.points.clock = Clock.fixed(Instant.parse("2026-12-15T02:00:00Z"), ZONE);
        JsonObject next = ok("point/signin", map("ruleId", 1, "showModel", 0)).getAsJsonObject();
        assertEquals(2, next.getAsJsonObject("signInfo").get("signinDays").getAsInt());
        assertEquals(10, ok("point/getUserPointInfo", map()).getAsJsonObject().get("pointTotal").getAsInt());
    }

    @Test
    public void rewardRuleAppliesItsPointsUpToItsDailyLimit() throws IOException {
        server.points.rule(34, "分享文章", 3, 2, false);
        JsonArray first = ok("point/updatePointByRuleIdList", map("ruleList", Arrays.asList(map("ruleId", 34), map("ruleId", 34), map("ruleId", 34)))).getAsJsonArray();
        assertEquals(2, first.size());
        assertEquals(6, ok("point/getUserPointInfo", map()).getAsJsonObject().get("pointTotal").getAsInt());
        JsonObject record = ok("point/getPointDetailList", map("page", 1, "pageSize", 10)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("分享文章", record.get("ruleName").getAsString());
        assertEquals(3, record.get("pointChange").getAsInt());
    }

    @Test
    public void retriedRuleCountsOncePerUniqueCode() throws IOException {
        server.points.rule(12, "阅读文章", 2, 0, false);
        ok("point/updatePointByRuleId/v2", map("ruleId", 12, "extra", null, "uniqueCode", 1765677600000L));
        JsonObject again = call("point/updatePointByRuleId/v2", map("ruleId", 12, "extra", null, "uniqueCode", 1765677600000L));
        assertEquals(PointsEndpoints.REFUSED, again.get("code").getAsString());
        assertEquals(2, server.points.total(server.store().userByMobile("13800000001").id));
    }

    @Test
    public void doneNoviceRuleIsShownDoneInTheRuleList() throws IOException {
        server.points.rule(30, "完善宝宝信息", 20, 0, true);
        ok("point/updatePointByRuleIdList", map("ruleList", Arrays.asList(map("ruleId", 30))));
        JsonArray groups = ok("point/rule/getRuleList", map()).getAsJsonArray();
        JsonObject novice = groups.get(0).getAsJsonObject();
        assertEquals("novice", novice.get("ruleCode").getAsString());
        assertTrue(novice.getAsJsonArray("list").get(0).getAsJsonObject().get("isDone").getAsBoolean());
        JsonObject daily = groups.get(1).getAsJsonObject();
        assertFalse(daily.getAsJsonArray("list").get(0).getAsJsonObject().get("isDone").getAsBoolean());
    }

    @Test
    public void pendingPointsAreReceivedIntoTheTotal() throws IOException {
        server.points.addPending(server.store().userByMobile("13800000001").id, 8);
        ok("point/receivePendingPoint", map());
        JsonObject info = ok("point/getUserPointInfo", map()).getAsJsonObject();
        assertEquals(8, info.get("pointTotal").getAsInt());
        assertEquals(0, info.get("pendingPoint").getAsInt());
    }

    @Test
    public void remindStateIsKept() throws IOException {
        ok("point/remind/updateState", map("remindState", 1));
        assertEquals(1, ok("point/remind/getState", map()).getAsInt());
    }

    // ---- helpers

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
