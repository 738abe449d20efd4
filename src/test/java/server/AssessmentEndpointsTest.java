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
 * The assessment endpoints through HTTP: a published project's questions one by one, and the
 * scored result of the answers.
 */
public class AssessmentEndpointsTest {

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

    private static JsonObject option(String num, int score) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(num) * 10);
        o.addProperty("num", num);
        o.addProperty("content", "option " + num);
        o.addProperty("score", score);
        return o;
    }

    private void publish() {
        JsonObject p = new JsonObject();
        p.addProperty("id", 3);
        p.addProperty("version", 1);
        p.addProperty("assessType", 1);
        p.addProperty("displayType", 1);
        p.addProperty("title", "Motor");
        JsonArray questions = new JsonArray();
        for (int n = 1; n <= 2; n++) {
            JsonObject q = new JsonObject();
            q.addProperty("id", 100 + n);
            q.addProperty("questionNum", n);
            q.addProperty("title", "question " + n);
            q.addProperty("optionType", n == 1 ? 1 : 2);
            JsonArray options = new JsonArray();
            options.add(option("1", 2));
            options.add(option("2", 1));
            options.add(option("3", 3));
            q.add("options", options);
            questions.add(q);
        }
        p.add("questions", questions);
        server.assessments().addProject(p);
    }

    @Test
    public void questionsComeOneByOneWithoutScores() throws IOException {
        publish();
        JsonObject first = call("assess/question/next", "childId", 7, "projectId", 3, "version", 1, "renew", false).getAsJsonObject("data");
        assertEquals(1, first.get("progress").getAsInt());
        assertEquals(2, first.get("total").getAsInt());
        assertEquals(101, first.getAsJsonObject("nextQuestion").get("id").getAsLong());
        assertFalse(first.getAsJsonObject("nextQuestion").getAsJsonArray("options").get(0).getAsJsonObject().has("score"));
        JsonObject second = call("assess/question/next", "childId", 7, "projectId", 3, "version", 1, "questionId", 101, "renew", false,
                "answerList", answers("1")).getAsJsonObject("data");
        assertEquals(102, second.getAsJsonObject("nextQuestion").get("id").getAsLong());
    }

    private static JsonArray answers(String... perQuestion) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < perQuestion.length; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("num", i + 1);
            a.addProperty("answer", perQuestion[i]);
            list.add(a);
        }
        return list;
    }

    @Test
    public void lastAnswerGivesTheScoredResultAndHistory() throws IOException {
        publish();
        JsonObject done = call("assess/question/next", "childId", 7, "projectId", 3, "version", 1, "questionId", 102, "renew", false,
                "answerList", answers("1", "2,3")).getAsJsonObject("data");
        assertTrue(done.get("nextQuestion").isJsonNull());
        String url = done.get("resultUrl").getAsString();
        try (InputStream in = new URL(url + "&pid=3").openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // question 1 single choice: 2 of at most 3; question 2 multiple: 1 + 3 of at most 6
            assertTrue(html, html.contains(">6/9<"));
        }
        JsonArray history = call("assess/user/historyGroupByChild/list", "assessType", 1).getAsJsonArray("data");
        assertEquals(1, history.size());
        assertEquals("Bao", history.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(url, history.get(0).getAsJsonObject().getAsJsonArray("childHistoryAssessResult").get(0).getAsJsonObject().get("resultUrl").getAsString());
        assertEquals(1, call("assess/project/list", "displayType", 1).getAsJsonArray("data").get(0).getAsJsonObject().get("userHistoryCount").getAsInt());
    }
}
