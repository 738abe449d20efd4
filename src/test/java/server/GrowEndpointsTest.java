package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/**
 * The growth-log endpoints through HTTP, with requests signed the way the app's JsonPostRequest
 * signs them.
 */
public class GrowEndpointsTest {

    private BackendServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        base = server.start();
        Store.User user = server.store().addUser("13800000001", "E10ADC3949BA59ABBE56E057F20F883E", 0);
        JsonObject child = new JsonObject();
        child.addProperty("id", 7);
        child.addProperty("name", "Bao");
        child.addProperty("gender", 1);
        child.addProperty("birthday", "2026-01-01 00:00:00");
        user.children.add(child);
        token = server.store().openSession(user.id).token;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject call(String path, Object... kv) throws IOException {
        Map<String, Object> map = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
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
            JsonObject reply = JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(reply.toString(), "00000", reply.get("code").getAsString());
            return reply;
        }
    }

    private JsonArray list(int typeCode) throws IOException {
        return call("growup/childGrowthLog/daily/list", "childId", 7, "typeCode", typeCode, "pageIndex", 1, "pageSize", 20,
                "startTime", "2026-01-01", "endTime", "2026-12-31").getAsJsonArray("data");
    }

    @Test
    public void savedRecordShowsInTheListOfItsType() throws IOException {
        call("growup/childGrowthLog/daily/diaper/addOrEditV2", "childId", 7, "typeCode", 4102, "beginTime", "2026-06-01 08:30:00", "remark", "ok");
        call("growup/childGrowthLog/daily/heightWeightHead/addOrEditV2", "childId", 7, "recordsTime", "2026-06-02 09:00:00",
                "weight", 7500, "height", 665);
        JsonArray diapers = list(4100);
        assertEquals(1, diapers.size());
        JsonObject r = diapers.get(0).getAsJsonObject();
        assertEquals(4102, r.get("typeCode").getAsInt());
        assertEquals("2026-06-01 08:30", r.get("sortTime").getAsString());
        assertEquals("ok", JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject().get("remark").getAsString());
        JsonArray all = list(0);
        assertEquals(2, all.size());
        assertEquals(5000, all.get(0).getAsJsonObject().get("typeCode").getAsInt());
    }

    @Test
    public void savingWithLogIdEditsThatRecord() throws IOException {
        long logId = call("growup/childGrowthLog/daily/heightWeightHead/addOrEditV2", "childId", 7, "recordsTime", "2026-06-02 09:00:00",
                "weight", 7500).getAsJsonObject("data").get("logId").getAsLong();
        call("growup/childGrowthLog/daily/heightWeightHead/addOrEditV2", "childId", 7, "recordsTime", "2026-06-02 09:00:00",
                "weight", 7600, "logId", logId);
        JsonArray all = list(5000);
        assertEquals(1, all.size());
        assertEquals("7600", JsonParser.parseString(all.get(0).getAsJsonObject().get("extra").getAsString()).getAsJsonObject().get("weight").getAsString());
    }

    @Test
    public void weightRecordsMakeTheChartLineByAgeInMonths() throws IOException {
        call("growup/childGrowthLog/daily/heightWeightHead/addOrEditV2", "childId", 7, "recordsTime", "2026-07-02 00:00:00", "weight", 8000);
        call("growup/childGrowthLog/daily/heightWeightHead/addOrEditV2", "childId", 7, "recordsTime", "2026-04-01 00:00:00", "weight", 6000, "height", 620);
        JsonObject graph = call("growup/childGrowthLog/daily/graph2", "childId", 7, "typeCode", 4500, "birthday", "2026-01-01", "gender", 1)
                .getAsJsonObject("data");
        JsonArray points = graph.getAsJsonArray("lines").get(0).getAsJsonObject().getAsJsonArray("points");
        assertEquals(2, points.size());
        JsonObject first = points.get(0).getAsJsonObject();
        assertEquals(6.0, first.get("yValue").getAsDouble(), 1e-9);
        assertEquals(90 / (365.25 / 12), first.get("xValue").getAsDouble(), 0.01);
        assertEquals(8.0, points.get(1).getAsJsonObject().get("yValue").getAsDouble(), 1e-9);
        JsonArray heights = call("growup/childGrowthLog/daily/graph2", "childId", 7, "typeCode", 4600, "birthday", "2026-01-01", "gender", 1)
                .getAsJsonObject("data").getAsJsonArray("lines").get(0).getAsJsonObject().getAsJsonArray("points");
        assertEquals(1, heights.size());
        assertEquals(62.0, heights.get(0).getAsJsonObject().get("yValue").getAsDouble(), 1e-9);
    }

    @Test
    public void deletedRecordLeavesListAndChart() throws IOException {
        long logId = call("growup/childGrowthLog/daily/heightWeightHead/addOrEditV2", "childId", 7, "recordsTime", "2026-06-02 09:00:00",
                "weight", 7500).getAsJsonObject("data").get("logId").getAsLong();
        call("growup/childGrowthLog/daily/heightWeightHead/delete", "childId", 7, "typeCode", 5000, "logId", logId);
        assertEquals(0, list(0).size());
        JsonObject graph = call("growup/childGrowthLog/daily/graph2", "childId", 7, "typeCode", 4500, "birthday", "2026-01-01", "gender", 1)
                .getAsJsonObject("data");
        assertEquals(0, graph.getAsJsonArray("lines").get(0).getAsJsonObject().getAsJsonArray("points").size());
    }

    @Test
    public void sleepEndingBeforeItBeginsIsRefused() throws IOException {
        Map<String, Object> map = new TreeMap<>();
        map.put("childId", 7);
        map.put("typeCode", 4200);
        map.put("beginTime", "2026-06-01 10:00:00");
        map.put("endTime", "2026-06-01 09:00:00");
        map.put("token", token);
        map.put("sign", BackendServer.md5Hex(new Gson().toJson(map)));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/growup/childGrowthLog/daily/sleeping/addOrEditV2").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(map).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertFalse(Codes.OK.equals(reply.get("code").getAsString()));
        }
        assertEquals(0, list(4200).size());
    }
}
