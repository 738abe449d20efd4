package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
 * The appointment and vaccine-order endpoints through HTTP, with requests signed the way the
 * app's JsonPostRequest signs them.
 */
public class AppointmentEndpointsTest {

    private BackendServer server;
    private String base;
    private String token;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        base = server.start();
        Store.User user = server.store().addUser("13800000001", "E10ADC3949BA59ABBE56E057F20F883E", 0);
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

    private JsonObject book() throws IOException {
        Map<String, Object> extra = new TreeMap<>();
        extra.put("childId", "7");
        extra.put("childName", "Bao");
        return call("appointment/makeAppointment", "hospitalId", 12, "hospitalCode", "H12", "refDate", "2026-12-20",
                "hh", 9, "startTime", "09:00", "endTime", "10:00", "extraInfo", extra).getAsJsonObject("data");
    }

    @Test
    public void bookedAppointmentIsListed() throws IOException {
        JsonObject booked = book();
        JsonArray list = call("appointment/findAppointmentList").getAsJsonArray("data");
        assertEquals(1, list.size());
        JsonObject listed = list.get(0).getAsJsonObject();
        assertEquals(booked.get("appointmentId").getAsLong(), listed.get("appointmentId").getAsLong());
        assertEquals("2026-12-20", listed.get("date").getAsString());
        assertEquals(AppointmentEndpoints.STATUS_APPOINTED, listed.get("status").getAsInt());
    }

    @Test
    public void cancelledAppointmentChangesStatus() throws IOException {
        JsonObject booked = book();
        long id = booked.get("appointmentId").getAsLong();
        call("appointment/cancel", "appointmentId", id, "appointmentCode", booked.get("appointmentCode").getAsString(), "childId", 7, "hospitalId", 12);
        JsonObject detail = call("appointment/detail", "childId", 7, "appointmentId", id).getAsJsonObject("data");
        assertEquals(AppointmentEndpoints.STATUS_CANCELED, detail.get("status").getAsInt());
        assertEquals(AppointmentEndpoints.CANCEL_BY_USER, detail.get("cancelType").getAsInt());
        assertEquals(com.google.gson.JsonNull.INSTANCE, call("appointment/findChildAppointment", "childId", 7).get("data"));
    }

    @Test
    public void createdOrderStaysUnpaid() throws IOException {
        Map<String, Object> vacc = new TreeMap<>();
        vacc.put("vaccineCode", "5101");
        vacc.put("manufactCode", "M1");
        vacc.put("price", "328.00");
        vacc.put("specifications", "0.5ml");
        String orderNo = call("payment/order/addPreOrder/v2", "hospitalCode", "H12", "childId", 7, "vaccInfo", vacc).get("data").getAsString();
        call("payment/order/buildPayment", "orderNo", orderNo, "paymentTypeId", 1);
        assertFalse(call("payment/order/isOrderFinished", "orderNo", orderNo).get("data").getAsBoolean());
        JsonObject order = call("payment/order/detailedInfo", "orderNo", orderNo).getAsJsonObject("data");
        assertEquals(AppointmentEndpoints.ORDER_WAIT_PAY, order.get("status").getAsInt());
        assertEquals("328.00", order.get("totalAmount").getAsString());
    }
}
