/*
 * Checks how JsonPostRequest builds its OkHttp request without sending it. The JSON body holds the
 * params in key order with null values left out, plus a sign and a timestamp and the stored token,
 * which is also sent as a header, and the Request tag is the map that was serialized. The last
 * test checks how HOST_PROPERTY rewrites URLs on the code's hosts. The token and the property are
 * both process-wide, so they are cleared around every test.
 */
package com.evrodor.module.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.Auth;
import com.evrodor.module.base.model.account.AccountManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class JsonPostRequestTest {

    @Before
    public void setUp() {
        // The account token is global state. Clearing it first means only the tests that store one
        // will see it.
        AccountManager.getInstance().getUser().clearToken();
    }

    @After
    public void tearDown() {
        System.clearProperty(ApiRequest.HOST_PROPERTY);
        AccountManager.getInstance().getUser().clearToken();
    }

    /**
     * Writes the request body into an okio Buffer to read back the exact bytes that would be sent.
     */
    private static String body(Request request) throws IOException {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void bodyHoldsSortedParamsWithTheTokenAndWithoutNulls() throws IOException {
        AccountManager.getInstance().getUser().storeToken("tok-1");
        Request request = JsonPostRequest.of("https://api.example/", "user/info")
                .addParam("zeta", 2).addParam("alpha", "a").addParam("none", null).buildRequest();

        JsonObject json = JsonParser.parseString(body(request)).getAsJsonObject();
        // Keys come out in alphabetical order, and "none" is absent because its value was null.
        // sign and timestamp are added by the builder even though the caller never passed them.
        assertEquals(Arrays.asList("alpha", "sign", "timestamp", "token", "zeta"), new ArrayList<>(json.keySet()));
        assertEquals("tok-1", json.get("token").getAsString());
        // The token goes both into the body and into a token header.
        assertEquals("tok-1", request.header("token"));
        assertEquals("POST", request.method());
        assertEquals("https://api.example/user/info", request.url().toString());
    }

    @Test
    public void signIsTheLowerCaseApiSignOfTheOtherParamsAndTheTagIsTheSentMap() throws IOException {
        Request request = JsonPostRequest.of("https://api.example/", "user/info").addParam("id", 7L).buildRequest();

        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) request.tag();
        // The tag is the same map the body was written from, so serializing it with toJson2
        // reproduces the body byte for byte.
        assertEquals(GsonUtils.toJson2(sent), body(request));
        // A TreeMap copy without sign rebuilds the signature's input. The sign must equal
        // Auth.getApiSign of the remaining params as JSON, lower-cased.
        Map<String, Object> unsigned = new TreeMap<>(sent);
        String sign = (String) unsigned.remove("sign");
        assertEquals(Auth.getApiSign(GsonUtils.toJson2(unsigned)).toLowerCase(), sign);
        // With no stored token, the token key is left out rather than sent empty.
        assertFalse(sent.containsKey("token"));
    }

    @Test
    public void noParamsAndNoTokenSendAnEmptyUnsignedObject() throws IOException {
        Request request = JsonPostRequest.of("https://api.example/", "config/get").buildRequest();

        // With no params and no token the body is {}, so in that case neither sign nor timestamp
        // is added.
        assertEquals("{}", body(request));
    }

    @Test
    public void hostSettingReplacesSchemeHostAndPortOfTheCodesHostsOnly() {
        // Without the property, the base URL is used as given.
        assertEquals("https://api.example/a", JsonPostRequest.of("https://api.example/", "a").buildRequest().url().toString());

        System.setProperty(ApiRequest.HOST_PROPERTY, "http://127.0.0.1:8123");
        assertEquals("http://127.0.0.1:8123/a", JsonPostRequest.of("https://api.example/", "a").buildRequest().url().toString());
        // The property keeps the path and query and replaces only the scheme, host and port, and
        // it does so for the code's other host as well.
        assertEquals("http://127.0.0.1:8123/img/b.png?x=1", UrlRequest.of("https://cdn.example/img/b.png?x=1").buildRequest().url().toString());
        // A host that is not one of the code's hosts is left untouched.
        assertEquals("http://uccfile.im-cc.com/f", UrlRequest.of("http://uccfile.im-cc.com/f").buildRequest().url().toString());
    }
}
