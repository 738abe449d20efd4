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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** The child and vaccination calls of ChildApi / VaccineApi, made as JsonPostRequest makes them. */
public class ChildEndpointsTest {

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
    public void addedChildIsListed() throws IOException {
        long id = addChild("小明", "2026-01-05");
        JsonArray children = ok("child/findChildCombinInfoListByUser", new HashMap<>()).getAsJsonArray();
        assertEquals(1, children.size());
        assertEquals(id, children.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("小明", children.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void deletedChildIsNoLongerListed() throws IOException {
        long id = addChild("小明", "2026-01-05");
        addChild("小红", "2026-02-05");
        assertEquals(1, ok("child/deleteChild", map("childId", id)).getAsInt());
        JsonArray children = ok("child/findChildCombinInfoListByUser", new HashMap<>()).getAsJsonArray();
        assertEquals(1, children.size());
        assertEquals("小红", children.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void updatedFieldShowsInTheDetail() throws IOException {
        long id = addChild("小明", "2026-01-05");
        ok("child/updateChild", map("id", id, "nickName", "明明"));
        assertEquals("明明", ok("child/findChildDetail", map("childId", id, "dataType", 1)).getAsJsonObject().get("nickName").getAsString());
    }

    @Test
    public void anotherAccountsChildIsRefused() throws IOException {
        long id = addChild("小明", "2026-01-05");
        Store.User other = server.store().addUser("13800000002", null, 0);
        token = server.store().openSession(other.id).token;
        assertEquals(Codes.BAD_PARAMETER, call("child/findChildDetail", map("childId", id)).get("code").getAsString());
    }

    @Test
    public void newbornPlanIsTheBirthDoses() throws IOException {
        long id = addChild("小明", "2026-01-05");
        JsonObject plan = ok("vcc/nextVaccinate/getInoculatePlan", map("vChildId", id)).getAsJsonObject();
        assertEquals(Arrays.asList("0101", "0201"), vccIds(plan.getAsJsonArray("vccList")));
        assertEquals("2026-01-05", plan.getAsJsonArray("vccList").get(0).getAsJsonObject().get("inoculateTime").getAsString());
    }

    @Test
    public void recordedInoculationsMoveThePlanOn() throws IOException {
        long id = addChild("小明", "2026-01-05");
        ok("vcc/childInoc/save", map("vChildId", id, "inoculateLog", Arrays.asList(
                map("vccId", "0101", "vccName", "乙肝疫苗", "inoculateTime", "2026-01-05", "clsType", 1, "feeType", 1),
                map("vccId", "0201", "vccName", "卡介苗", "inoculateTime", "2026-01-06", "clsType", 1, "feeType", 1))));
        JsonArray history = ok("vcc/vccHistory/v3", map("vChildId", id)).getAsJsonObject().getAsJsonArray("inoculateLogList");
        assertEquals(Arrays.asList("0101", "0201"), vccIds(history));
        JsonObject plan = ok("vcc/nextVaccinate/getInoculatePlan", map("vChildId", id)).getAsJsonObject();
        JsonObject next = plan.getAsJsonArray("vccList").get(0).getAsJsonObject();
        assertEquals(Collections.singletonList("0101"), vccIds(plan.getAsJsonArray("vccList")));
        assertEquals(2, next.get("idx").getAsInt());
        assertEquals("2026-02-05", next.get("inoculateTime").getAsString());
    }

    @Test
    public void rulePlanListsTheScheduleByAge() throws IOException {
        JsonArray list = ok("vcc/inoculatePlan/v2", map("regionId", 110101)).getAsJsonObject().getAsJsonArray("inocPlanList");
        int month = -1;
        for (JsonElement e : list) {
            assertTrue(e.getAsJsonObject().get("minMonth").getAsInt() >= month);
            month = e.getAsJsonObject().get("minMonth").getAsInt();
        }
        assertEquals("0101", list.get(0).getAsJsonObject().get("vccId").getAsString());
    }

    @Test
    public void removedInoculationReturnsToThePlan() throws IOException {
        long id = addChild("小明", "2026-01-05");
        ok("vcc/childInoc/save", map("vChildId", id, "inoculateLog", Collections.singletonList(
                map("vccId", "0201", "vccName", "卡介苗", "inoculateTime", "2026-01-06"))));
        long recordId = ok("vcc/vccHistory/v3", map("vChildId", id)).getAsJsonObject()
                .getAsJsonArray("inoculateLogList").get(0).getAsJsonObject().get("id").getAsLong();
        ok("vcc/childInoc/update", map("vChildId", id, "inoculateLog", Collections.singletonList(
                map("id", recordId, "vccId", "0201", "idx", 1, "isComplete", 0, "sourceType", 10))));
        assertEquals(0, ok("vcc/vccHistory/v3", map("vChildId", id)).getAsJsonObject().getAsJsonArray("inoculateLogList").size());
        assertTrue(vccIds(ok("vcc/nextVaccinate/getInoculatePlan", map("vChildId", id)).getAsJsonObject().getAsJsonArray("vccList")).contains("0201"));
    }

    @Test
    public void userPlanStandsUntilRecorded() throws IOException {
        long id = addChild("小明", "2026-01-05");
        ok("vcc/nextVaccinate/setNextVacc", map("vchildId", id, "inoculateTime", "2026-03-01",
                "vccList", Collections.singletonList(map("vccId", "0301", "vccName", "脊灰疫苗", "clsType", 1, "feeType", 1))));
        JsonObject plan = ok("vcc/nextVaccinate/getInoculatePlan", map("vChildId", id)).getAsJsonObject();
        assertEquals(1, plan.get("dataSource").getAsInt());
        assertEquals(Collections.singletonList("0301"), vccIds(plan.getAsJsonArray("vccList")));
        ok("vcc/childInoc/save", map("vChildId", id, "inoculateLog", Collections.singletonList(
                map("vccId", "0301", "vccName", "脊灰疫苗", "inoculateTime", "2026-03-01"))));
        plan = ok("vcc/nextVaccinate/getInoculatePlan", map("vChildId", id)).getAsJsonObject();
        assertEquals(3, plan.get("dataSource").getAsInt());
        assertFalse(plan.get("userMod").getAsBoolean());
    }

    // ---- helpers

    private long addChild(String name, String birthday) throws IOException {
        Map<String, Object> care = new HashMap<>();
        care.put("hospitalId", null);
        return ok("child/addChild", map("name", name, "birthday", birthday, "gender", 1, "relativeId", 1,
                "regionId", 110101, "childCareVo", care)).getAsJsonObject().get("id").getAsLong();
    }

    private static java.util.List<String> vccIds(JsonArray list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (JsonElement e : list) ids.add(e.getAsJsonObject().get("vccId").getAsString());
        return ids;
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
