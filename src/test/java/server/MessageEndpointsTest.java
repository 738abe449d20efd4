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
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** The message centre's paths (MessageApi) through HTTP, signed as the app's JsonPostRequest signs them. */
public class MessageEndpointsTest {

    private BackendServer server;
    private String base;
    private Store.User user;
    private String token;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        base = server.start();
        user = server.store().addUser("13800000001", null, 0);
        token = server.store().openSession(user.id).token;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aMessageSentToTheUserIsListedAndCountedUnread() throws IOException {
        JsonObject contents = new JsonObject();
        contents.addProperty("message", "接种提醒");
        long id = server.messages.send(user.id, 0x4001, contents).messageId;
        server.messages.send(server.store().addUser("13800000002", null, 0).id, 0x4001, contents);

        JsonArray page = data(call("appmsgmanage/message/list", params("types", new int[]{0x4001}, "pageSize", 10))).getAsJsonArray();
        assertEquals(1, page.size());
        JsonObject msg = page.get(0).getAsJsonObject();
        assertEquals(id, msg.get("messageId").getAsLong());
        assertEquals("接种提醒", msg.getAsJsonObject("contents").get("message").getAsString());
        assertEquals(false, msg.get("read").getAsBoolean());
        assertEquals(1L, data(call("appmsgmanage/message/unreadCount", params("types", new int[]{0x4001}))).getAsLong());
    }

    @Test
    public void readingAMessageLowersTheUnreadCount() throws IOException {
        long first = server.messages.send(user.id, 0x4001, null).messageId;
        long second = server.messages.send(user.id, 0x4002, null).messageId;
        server.messages.send(user.id, 0x8000, null);
        int[] types = {0x4001, 0x4002};
        assertEquals(2L, data(call("appmsgmanage/message/unreadCount", params("types", types))).getAsLong());

        call("appmsgmanage/message/read", params("messageId", first));
        assertEquals(1L, data(call("appmsgmanage/message/unreadCount", params("types", types))).getAsLong());
        call("appmsgmanage/message/readBatch", params("messageIds", Arrays.asList(second)));
        assertEquals(0L, data(call("appmsgmanage/message/unreadCount", params("types", types))).getAsLong());
        assertEquals(1L, data(call("appmsgmanage/message/unreadCount", params())).getAsLong());
    }

    @Test
    public void pagesListUnreadFirstAndContinueAfterTheCursor() throws IOException {
        long m1 = server.messages.send(user.id, 1, null).messageId;
        long m2 = server.messages.send(user.id, 1, null).messageId;
        long m3 = server.messages.send(user.id, 1, null).messageId;
        server.messages.message(m3).read = true;

        JsonArray first = data(call("appmsgmanage/message/list", params("pageSize", 1))).getAsJsonArray();
        assertEquals(m2, first.get(0).getAsJsonObject().get("messageId").getAsLong());
        // m2 read meanwhile: named in unreadIds it keeps its place, so the next page is m1
        call("appmsgmanage/message/read", params("messageId", m2));
        JsonArray second = data(call("appmsgmanage/message/list",
                params("pageSize", 1, "lastId", m2, "lastRead", false, "unreadIds", Arrays.asList(m2)))).getAsJsonArray();
        assertEquals(m1, second.get(0).getAsJsonObject().get("messageId").getAsLong());
        JsonArray third = data(call("appmsgmanage/message/list",
                params("pageSize", 5, "lastId", m1, "lastRead", false, "unreadIds", Arrays.asList(m2, m1)))).getAsJsonArray();
        assertEquals(1, third.size());
        assertEquals(m3, third.get(0).getAsJsonObject().get("messageId").getAsLong());
    }

    @Test
    public void removedMessagesLeaveTheListAndOthersMessagesAreRefused() throws IOException {
        long mine = server.messages.send(user.id, 1, null).messageId;
        long theirs = server.messages.send(server.store().addUser("13800000003", null, 0).id, 1, null).messageId;

        assertEquals(Codes.BAD_PARAMETER, call("appmsgmanage/message/remove", params("messageIds", Arrays.asList(theirs))).get("code").getAsString());
        assertEquals(Codes.OK, call("appmsgmanage/message/remove", params("messageIds", Arrays.asList(mine))).get("code").getAsString());
        assertEquals(0, data(call("appmsgmanage/message/list", params("pageSize", 10))).getAsJsonArray().size());
    }

    @Test
    public void readTypesMarksOnlyThoseTypes() throws IOException {
        long clinic = server.messages.send(user.id, 0x6001, null).messageId;
        long other = server.messages.send(user.id, 0x4001, null).messageId;
        call("appmsgmanage/message/readTypes", params("types", new int[]{0x6001}));
        assertEquals(true, server.messages.message(clinic).read);
        assertEquals(false, server.messages.message(other).read);
    }

    @Test
    public void aRegisteredDeviceReceivesTheAccountsPushesUntilUnregistered() throws IOException {
        call("appmsgmanage/device/register", params("registrationId", "reg-1", "deviceId", "d", "deviceType", 1));
        assertEquals(Arrays.asList("reg-1"), server.messages.devicesOf(user.id));
        call("appmsgmanage/device/unregister", params());
        assertEquals(0, server.messages.devicesOf(user.id).size());
    }

    @Test
    public void withoutATokenTheBoxIsClosed() throws IOException {
        assertEquals(Codes.TOKEN_INVALID, send("appmsgmanage/message/list", "{}", null).get("code").getAsString());
    }

    // ---- HTTP, as JsonPostRequest.finishRequest + ApiSigner.addSignature

    private static com.google.gson.JsonElement data(JsonObject envelope) {
        assertEquals(envelope.toString(), Codes.OK, envelope.get("code").getAsString());
        return envelope.get("data");
    }

    private JsonObject call(String path, Map<String, Object> params) throws IOException {
        Map<String, Object> map = new TreeMap<>(params);
        map.put("token", token);
        map.put("timestamp", System.currentTimeMillis());
        map.put("sign", BackendServer.md5Hex(new Gson().toJson(map)));
        return send(path, new Gson().toJson(map), token);
    }

    private JsonObject send(String path, String body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
