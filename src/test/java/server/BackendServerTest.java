package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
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

/**
 * The backend stand-in through HTTP, with requests made the way the app's JsonPostRequest makes
 * them (sorted keys, token, timestamp, sign).
 */
public class BackendServerTest {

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

    /** As JsonPostRequest.finishRequest + ApiSigner.addSignature. */
    private JsonObject call(String path, Map<String, Object> params, String token) throws IOException {
        Map<String, Object> map = new TreeMap<>(params);
        if (token != null) map.put("token", token);
        String body = "{}";
        if (map.size() > 0) {
            map.put("timestamp", System.currentTimeMillis());
            map.put("sign", BackendServer.md5Hex(new Gson().toJson(map)));
            body = new Gson().toJson(map);
        }
        return send(path, body, token);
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

    private String signInWithCode(String mobile) throws IOException {
        JsonObject sent = call("user/sendMobileVCode", params("mobile", mobile, "type", 6), null);
        String vcodeToken = sent.getAsJsonObject("data").get("vcodeToken").getAsString();
        String code = server.store().lastCode(mobile);
        JsonObject login = call("user/login/v3", params("userAccount", mobile, "vcode", code, "vcodeToken", vcodeToken, "loginPolicy", 2), null);
        assertEquals("00000", login.get("code").getAsString());
        return login.getAsJsonObject("data").getAsJsonArray("loginResultList").get(0).getAsJsonObject().get("token").getAsString();
    }

    @Test
    public void requestWithBadSignatureIsRefused() throws IOException {
        String body = "{\"mobile\":\"13800000000\",\"sign\":\"0123\",\"timestamp\":1,\"type\":6}";
        JsonObject reply = send("user/sendMobileVCode", body, null);
        assertEquals(Codes.BAD_SIGNATURE, reply.get("code").getAsString());
        assertTrue(reply.get("data").isJsonNull());
    }

    @Test
    public void signInTokenOpensCallsThatNeedOne() throws IOException {
        assertEquals(Codes.TOKEN_INVALID, call("user/getUserInfo", params(), null).get("code").getAsString());
        String token = signInWithCode("13800000001");
        JsonObject info = call("user/getUserInfo", params(), token);
        assertEquals("00000", info.get("code").getAsString());
        assertEquals("13800000001", info.getAsJsonObject("data").get("bindingMobile").getAsString());
        assertTrue(call("child/findChildCombinInfoListByUser", params(), token).getAsJsonArray("data").isEmpty());
    }

    @Test
    public void expiredTokenIsRefreshedByUpdateLoginToken() throws IOException {
        String token = signInWithCode("13800000002");
        server.store().expire(token);
        assertEquals(Codes.TOKEN_EXPIRED, call("user/getUserInfo", params(), token).get("code").getAsString());
        JsonObject refreshed = call("user/updateLoginToken", params(), token);
        String fresh = refreshed.getAsJsonObject("data").get("token").getAsString();
        assertNotEquals(token, fresh);
        assertEquals("00000", call("user/getUserInfo", params(), fresh).get("code").getAsString());
        assertEquals(Codes.TOKEN_INVALID, call("user/getUserInfo", params(), token).get("code").getAsString());
    }

    @Test
    public void loggedOutTokenStopsWorking() throws IOException {
        String token = signInWithCode("13800000003");
        assertEquals("00000", call("user/logout", params(), token).get("code").getAsString());
        assertEquals(Codes.TOKEN_INVALID, call("user/getUserInfo", params(), token).get("code").getAsString());
    }

    @Test
    public void verificationCodeWorksOnce() throws IOException {
        String mobile = "13800000004";
        String vcodeToken = call("user/sendMobileVCode", params("mobile", mobile, "type", 1), null)
                .getAsJsonObject("data").get("vcodeToken").getAsString();
        String code = server.store().lastCode(mobile);
        Map<String, Object> ask = params("mobile", mobile, "vcode", code, "vcodeToken", vcodeToken);
        assertEquals("00000", call("user/getRegisterToken", ask, null).get("code").getAsString());
        assertEquals(Codes.VCODE_INVALID, call("user/getRegisterToken", ask, null).get("code").getAsString());
    }

    @Test
    public void registeredPasswordSignsIn() throws IOException {
        String mobile = "13800000005";
        String password = BackendServer.md5Hex("secret1").toUpperCase();
        assertEquals(Codes.NO_ACCOUNT, call("user/login/v3", params("userAccount", mobile, "password", password, "loginPolicy", 1), null).get("code").getAsString());
        String vcodeToken = call("user/sendMobileVCode", params("mobile", mobile, "type", 1), null)
                .getAsJsonObject("data").get("vcodeToken").getAsString();
        String registerToken = call("user/getRegisterToken", params("mobile", mobile, "vcode", server.store().lastCode(mobile), "vcodeToken", vcodeToken), null)
                .getAsJsonObject("data").get("registerToken").getAsString();
        JsonObject registered = call("user/register", params("mobile", mobile, "password", password, "registerToken", registerToken), null);
        assertEquals("00000", registered.get("code").getAsString());
        assertEquals(Codes.WRONG_PASSWORD, call("user/login/v3", params("userAccount", mobile, "password", "X", "loginPolicy", 1), null).get("code").getAsString());
        JsonObject login = call("user/login/v3", params("userAccount", mobile, "password", password, "loginPolicy", 1), null);
        assertEquals(registered.getAsJsonObject("data").get("userId").getAsLong(),
                login.getAsJsonObject("data").getAsJsonArray("loginResultList").get(0).getAsJsonObject().get("userId").getAsLong());
    }

    @Test
    public void advertisementsAreListedByTypeLessExcluded() throws IOException {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", 7);
        ad.addProperty("type", 1);
        server.store().addAdvertisement(ad);
        JsonObject all = call("ad/get-ads-map", params("adTypes", Arrays.asList(1, 2)), null).getAsJsonObject("data");
        assertEquals(1, all.getAsJsonArray("1").size());
        assertEquals(0, all.getAsJsonArray("2").size());
        JsonObject less = call("ad/get-ads-map", params("adTypes", Arrays.asList(1), "excludeAdIds", Arrays.asList(7L)), null).getAsJsonObject("data");
        assertEquals(0, less.getAsJsonArray("1").size());
    }

    @Test
    public void uploadNeedsAnIssuedToken() throws IOException {
        String token = signInWithCode("13800000006");
        String uploadToken = call("common/getChildIconToken", params(), token).getAsJsonObject("data").get("token").getAsString();
        assertEquals(401, upload("forged", "k1"));
        assertEquals(200, upload(uploadToken, "child/k1.jpg"));
        assertNotNull(server.store().file("child/k1.jpg"));
    }

    /** A Qiniu form upload (multipart: token, key, file). */
    private int upload(String token, String key) throws IOException {
        String boundary = "b0undary";
        StringBuilder sb = new StringBuilder();
        for (String[] f : new String[][]{{"token", token}, {"key", key}, {"file", "IMAGE-BYTES"}}) {
            sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        sb.append("--").append(boundary).append("--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    @Test
    public void publishedPageCarriesItsLastModified() throws IOException {
        String path = "agreement/User_Privacy_Policy_V2_0.html";
        HttpURLConnection missing = (HttpURLConnection) new URL(base + "/" + path + "?r=0.5").openConnection();
        assertEquals(404, missing.getResponseCode());
        server.store().putPage(path, "<html></html>");
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path + "?r=0.5").openConnection();
        assertEquals(200, c.getResponseCode());
        assertEquals(server.store().page(path).published, c.getLastModified());
    }

    @Test
    public void userInfoReadsAsTheAppReadsIt() throws IOException {
        String mobile = "13800000007";
        String token = signInWithCode(mobile);
        JsonObject info = call("user/getUserInfo", params(), token).getAsJsonObject("data");
        assertEquals(1, info.get("isSetPwd").getAsInt());
        assertEquals(0, info.get("registerType").getAsInt());
        String vcodeToken = call("user/sendMobileVCode", params("mobile", mobile, "type", 4), null)
                .getAsJsonObject("data").get("vcodeToken").getAsString();
        call("user/setPassword/v2", params("password", "ABC", "mobile", mobile, "vcode", server.store().lastCode(mobile), "vcodeToken", vcodeToken), token);
        assertEquals(0, call("user/getUserInfo", params(), token).getAsJsonObject("data").get("isSetPwd").getAsInt());
    }

    @Test
    public void olderPasswordLoginAnswersTheToken() throws IOException {
        String mobile = "13800000008";
        assertEquals(false, call("user/checkMobileRegistered", params("mobile", mobile), null).get("data").getAsBoolean());
        server.store().addUser(mobile, BackendServer.md5Hex("secret2").toUpperCase(), 0);
        assertEquals(true, call("user/checkMobileRegistered", params("mobile", mobile), null).get("data").getAsBoolean());
        assertEquals(Codes.WRONG_PASSWORD, call("user/login", params("mobile", mobile, "password", "nope"), null).get("code").getAsString());
        JsonObject data = call("user/login", params("mobile", mobile, "password", "secret2"), null).getAsJsonObject("data");
        assertEquals(0, data.get("isSetPwd").getAsInt());
        assertEquals("00000", call("user/getUserInfo", params(), data.get("token").getAsString()).get("code").getAsString());
    }

    @Test
    public void phoneCodeIsCheckedWithoutItsToken() throws IOException {
        String mobile = "13800000009";
        call("user/sendMobileVCode", params("mobile", mobile, "type", 3), null);
        String code = server.store().lastCode(mobile);
        assertEquals(Codes.VCODE_INVALID, call("user/verifyPhoneCode", params("mobile", mobile, "vcode", code, "type", 1), null).get("code").getAsString());
        assertEquals("00000", call("user/verifyPhoneCode", params("mobile", mobile, "vcode", code, "type", 3), null).get("code").getAsString());
        assertEquals(Codes.VCODE_INVALID, call("user/verifyPhoneCode", params("mobile", mobile, "vcode", code, "type", 3), null).get("code").getAsString());
    }

    @Test
    public void slotAdvertisementsAreThoseOfTheSlotInTheirTime() throws IOException {
        JsonObject splash = new JsonObject();
        splash.addProperty("id", 1);
        splash.addProperty("type", -3000);
        JsonObject over = splash.deepCopy();
        over.addProperty("id", 2);
        over.addProperty("endTime", "2000-01-01 00:00:00");
        JsonObject popup = splash.deepCopy();
        popup.addProperty("id", 3);
        popup.addProperty("type", -2000);
        for (JsonObject ad : new JsonObject[]{splash, over, popup}) server.store().addAdvertisement(ad);
        Map<String, Object> ask = params("regionIds", Arrays.asList(1), "childAges", Arrays.asList(6));
        assertEquals(1, call("ad/getSplashAdv", ask, null).getAsJsonArray("data").size());
        assertEquals(3, call("ad/getPopupAdv", ask, null).getAsJsonObject("data").get("id").getAsInt());
        assertTrue(call("ad/getHomeAdv", ask, null).getAsJsonArray("data").isEmpty());
    }

    @Test
    public void bindMobileTakesOnlyAFreeVerifiedPhone() throws IOException {
        String token = signInWithCode("13800000010");
        signInWithCode("13800000011");
        String taken = call("user/sendMobileVCode", params("mobile", "13800000011", "type", 5), null).getAsJsonObject("data").get("vcodeToken").getAsString();
        assertEquals(Codes.ACCOUNT_EXISTS, call("user/bindMobile", params("mobile", "13800000011", "vcode", server.store().lastCode("13800000011"), "vcodeToken", taken), token).get("code").getAsString());
        String free = call("user/sendMobileVCode", params("mobile", "13800000012", "type", 5), null).getAsJsonObject("data").get("vcodeToken").getAsString();
        assertEquals("00000", call("user/bindMobile", params("mobile", "13800000012", "vcode", server.store().lastCode("13800000012"), "vcodeToken", free), token).get("code").getAsString());
        assertEquals("13800000012", call("user/getUserInfo", params(), token).getAsJsonObject("data").get("bindingMobile").getAsString());
    }
}
