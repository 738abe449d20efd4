package server;

import static org.junit.Assert.assertEquals;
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
 * The content endpoints (article comments and favourites, lesson comments, consent signature)
 * through HTTP, with requests signed the way the app's JsonPostRequest signs them.
 */
public class ContentEndpointsTest {

    private BackendServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        base = server.start();
        Store.User user = server.store().addUser("13800000002", "E10ADC3949BA59ABBE56E057F20F883E", 0);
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

    @Test
    public void postedArticleCommentIsListedUntilDeleted() throws IOException {
        long id = call("mm/api/comment/comment-article", "articleId", 5, "content", "很有用", "userName", "Mom", "userAvatar", "a.png")
                .getAsJsonObject("data").get("id").getAsLong();
        JsonArray comments = call("mm/api/comment/getArticleComments", "articleId", 5, "size", 10)
                .getAsJsonObject("data").getAsJsonArray("comments");
        assertEquals(1, comments.size());
        assertEquals(id, comments.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("很有用", comments.get(0).getAsJsonObject().get("content").getAsString());

        call("mm/api/comment/comment-delete", "commentId", id);
        assertEquals(0, call("mm/api/comment/getArticleComments", "articleId", 5, "size", 10)
                .getAsJsonObject("data").getAsJsonArray("comments").size());
    }

    @Test
    public void favouriteToggles() throws IOException {
        call("mm/api/article/favorite-article", "articleId", 9, "flag", 1);
        JsonArray favourites = call("mm/api/article/get-favorite-articles", "page", 1, "pageSize", 10).getAsJsonArray("data");
        assertEquals(1, favourites.size());
        assertEquals("9", favourites.get(0).getAsJsonObject().get("articleId").getAsString());

        call("mm/api/article/favorite-article", "articleId", 9, "flag", 0);
        assertEquals(0, call("mm/api/article/get-favorite-articles", "page", 1, "pageSize", 10).getAsJsonArray("data").size());
    }

    @Test
    public void lessonReplyIsListedUnderItsComment() throws IOException {
        long first = call("mc/comment/sendComment", "content", "第一", "courseId", 3).getAsJsonObject("data").get("id").getAsLong();
        JsonObject reply = call("mc/comment/sendComment", "content", "回复", "courseId", 3, "feedCommentId", first).getAsJsonObject("data");
        JsonArray replies = call("mc/comment/loadFeedComments", "feedCommentId", first, "page", 1, "pageSize", 10).getAsJsonArray("data");
        assertEquals(1, replies.size());
        assertEquals(reply.get("id").getAsLong(), replies.get(0).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void signedConsentShowsAsSigned() throws IOException {
        assertTrue(call("vcc/paper/queryByConditions", "childId", 7).get("data").isJsonNull());
        call("vcc/paper/uploadSignData", "childId", 7, "childName", "Bao", "vccIds", "V1,V2", "autographPath", "sign.png",
                "photoPath", "face.png", "hospitalCode", "H1");
        JsonObject signed = call("vcc/paper/queryByConditions", "childId", 7).getAsJsonObject("data");
        assertTrue(signed.get("receiveStatus").getAsBoolean());
        assertEquals("V1,V2", signed.get("vccCodes").getAsString());
        assertEquals("sign.png", signed.get("autographPath").getAsString());
    }
}
