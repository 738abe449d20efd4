package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's answers to the appointment, vaccine-order and payment calls of the app
 * (com.evrodor.module.base.model.appointment.AppointmentApi, base.model.grow.order.VaccineOrderApi).
 * Appointments and orders are kept per account for the life of the server: a booked appointment
 * shows in the account's list until it is deleted, cancelling changes its status; an order created
 * can be queried, stays unpaid (no payment channel here can take money: the Alipay and Ping++
 * stand-ins answer unpaid and WeChat's SDK finds no WeChat) and can be cancelled while unpaid.
 */
public class AppointmentEndpoints {

    /** Appointment.status as the record and detail screens read it: 1 booked (APPOINTED), 3 ticket taken (TAKE_A_NUMBER), 4 cancelled (CANCELED). */
    static final int STATUS_APPOINTED = 1;
    static final int STATUS_TICKET = 3;
    static final int STATUS_CANCELED = 4;
    /** Appointment.CANCEL_TYPE_USER: cancelled by the user. */
    static final int CANCEL_BY_USER = 1;
    /** BaseOrder status codes. */
    static final int ORDER_WAIT_PAY = 1;
    static final int ORDER_CANCELED = 10;
    static final int ORDER_PAID = 7;
    static final int ORDER_WAIT_REFUND = 3;
    /** BaseOrder.orderType: a vaccine bought alone (isVaccineType), one bought with an appointment (isVaccineAppointmentType). */
    static final int ORDER_TYPE_VACCINE = 12;
    static final int ORDER_TYPE_VACCINE_APPOINTMENT = 13;
    /** BaseOrder.SERVICE_TYPE_VACCINE. */
    static final int SERVICE_TYPE_VACCINE = 1;

    private final Store store;
    private long nextAppointmentId = 1;
    private long nextOrderNo = 1;
    /** userId -> appointments (ResultMakeAppointment / Appointment fields), in booking order. */
    private final Map<Long, List<JsonObject>> appointments = new LinkedHashMap<>();
    /** orderNo -> order (BaseOrder.VaccineOrder fields) and its owner. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Long> orderOwners = new LinkedHashMap<>();
    /** userId -> the notices the account agreed to (appointment/confirm: appointmentId, appointmentCode as sent). */
    private final Map<Long, List<JsonObject>> confirmations = new LinkedHashMap<>();
    /** Set by HospitalEndpoints.register: the hospitals whose slots a booking takes. */
    HospitalEndpoints hospitals;

    AppointmentEndpoints(Store store) {
        this.store = store;
    }

    static AppointmentEndpoints register(BackendServer server) {
        AppointmentEndpoints e = new AppointmentEndpoints(server.store());
        server.post("appointment/makeAppointment", e::makeAppointment);
        server.post("appointment/findAppointmentList", e::appointmentList);
        server.post("appointment/findChildAppointment", e::childAppointment);
        server.post("appointment/getChildAppointment", e::childAppointment);
        server.post("appointment/detail", e::appointmentDetail);
        server.post("appointment/cancel", e::cancelAppointment);
        server.post("appointment/complete", e::cancelWithReason);
        server.post("appointment/checkHospital", e::checkHospital);
        server.post("appointment/confirm", e::confirm);
        server.post("appointment/ticket/checkIn", e::checkIn);
        server.post("appointment/inLineDetail", e::inLineDetail);
        server.post("payment/order/addPreOrder/v2", e::createOrder);
        server.post("payment/order/addAppointmentOrder/v2", e::createOrder);
        server.post("payment/order/detailedInfo", e::orderDetail);
        server.post("payment/order/pageList/v2", e::orderList);
        server.post("payment/order/isOrderFinished", e::isOrderFinished);
        server.post("payment/order/isPayable", e::isPayable);
        server.post("payment/order/isInvalid", e::isInvalid);
        server.post("payment/order/cancel", e::cancelOrder);
        server.post("payment/order/del", e::deleteOrder);
        server.post("payment/order/buildPayment", e::buildPayment);
        server.post("payment/order/unifiedOrder", e::unifiedOrder);
        return e;
    }

    /** AppointmentApi.makeAppointment -> ResultMakeAppointment; the appointment is kept as booked. */
    Object makeAppointment(Call c) throws ApiError {
        Store.User user = c.user();
        Long hospitalId = c.number("hospitalId");
        String date = c.required("refDate");
        if (hospitalId == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 hospitalId");
        }
        JsonObject extra = c.object("extraInfo");
        String childId = extra.has("childId") && !extra.get("childId").isJsonNull() ? extra.get("childId").getAsString() : null;
        if (childId == null || childId.isEmpty()) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 childId");
        }
        int hh = c.has("hh") ? c.number("hh").intValue() : -1;
        synchronized (store) {
            if (hospitals != null && !hospitals.hasSlot(hospitalId, date, hh)) {
                throw new ApiError(Codes.BAD_PARAMETER, "该时段已约满");
            }
            for (JsonObject a : list(user.id)) {
                if (a.get("status").getAsInt() == STATUS_APPOINTED && childId.equals(a.get("childId").getAsString())
                        && hospitalId == a.get("hospitalId").getAsLong() && date.equals(a.get("date").getAsString())) {
                    throw new ApiError(Codes.BAD_PARAMETER, "该日期已有预约");
                }
            }
            long id = nextAppointmentId++;
            JsonObject a = new JsonObject();
            a.addProperty("appointmentId", id);
            a.addProperty("appointmentCode", String.format(Locale.ROOT, "%012d", 100000000000L + id));
            a.addProperty("qrstr", "YM" + id);
            // the code to take a ticket with at the clinic (shown as the QR code's title)
            a.addProperty("takeNum", String.format(Locale.ROOT, "%08d", Long.parseLong(BackendServer.md5Hex(a.get("appointmentCode").getAsString()).substring(0, 8), 16) % 100000000));
            a.addProperty("date", date);
            a.addProperty("refDate", date);
            a.addProperty("hh", hh);
            a.addProperty("startTime", c.string("startTime"));
            a.addProperty("endTime", c.string("endTime"));
            // the slot's time; Appointment.getAppointmentDisplayDateTime puts the date before it
            a.addProperty("displayTime", c.has("startTime") ? c.string("startTime") + "-" + c.string("endTime") : "");
            a.addProperty("childId", Long.parseLong(childId));
            a.addProperty("hospitalId", hospitalId);
            a.addProperty("status", STATUS_APPOINTED);
            a.addProperty("cancelType", CANCEL_BY_USER);
            a.add("cancelDesc", null);
            a.addProperty("codeType", 1);
            // the vaccines chosen for the booking come as stockVaccList (vaccList is the child's plan)
            JsonArray chosen = c.params.has("stockVaccList") && c.params.get("stockVaccList").isJsonArray() ? c.params.getAsJsonArray("stockVaccList").deepCopy() : new JsonArray();
            a.addProperty("isShowVacc", chosen.size() > 0 ? 1 : 0);
            a.addProperty("canAppointmentNext", 0);
            a.addProperty("userId", user.id);
            a.add("vaccList", chosen);
            list(user.id).add(a);
            store.log("appointment " + id + " booked for child " + childId + " at hospital " + hospitalId + " on " + date);
            return a.deepCopy();
        }
    }

    /** AppointmentApi.fetchAppointmentList -> List<Appointment>, newest first. */
    Object appointmentList(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            JsonArray out = new JsonArray();
            List<JsonObject> all = list(user.id);
            for (int i = all.size() - 1; i >= 0; i--) {
                out.add(all.get(i).deepCopy());
            }
            return out;
        }
    }

    /** AppointmentApi.loadAppointment / AdvertisementApi.getChildAppointment: the child's latest booked appointment -> Appointment, or null when it has none. */
    Object childAppointment(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        synchronized (store) {
            List<JsonObject> all = list(user.id);
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject a = all.get(i);
                if (childId != null && childId == a.get("childId").getAsLong() && a.get("status").getAsInt() == STATUS_APPOINTED) {
                    return a.deepCopy();
                }
            }
            return null;
        }
    }

    /** AppointmentApi.fetchAppointment -> Appointment. */
    Object appointmentDetail(Call c) throws ApiError {
        synchronized (store) {
            return find(c).deepCopy();
        }
    }

    /** AppointmentApi.cancelAppointment: a booked appointment becomes cancelled by the user -> Void. */
    Object cancelAppointment(Call c) throws ApiError {
        synchronized (store) {
            JsonObject a = find(c);
            if (a.get("status").getAsInt() != STATUS_APPOINTED) {
                throw new ApiError(Codes.BAD_PARAMETER, "该预约不可取消");
            }
            a.addProperty("status", STATUS_CANCELED);
            a.addProperty("cancelType", CANCEL_BY_USER);
            store.log("appointment " + a.get("appointmentId").getAsLong() + " cancelled");
            return null;
        }
    }

    /**
     * AppointmentApi.completeAppointment: the account's booked appointment (by code) is cancelled by
     * the user for the reason numbered "type" (1-based in the cancel screen's list) -> Void.
     */
    Object cancelWithReason(Call c) throws ApiError {
        Store.User user = c.user();
        String code = c.required("appointmentCode");
        Long reason = c.number("type");
        synchronized (store) {
            for (JsonObject a : list(user.id)) {
                if (code.equals(a.get("appointmentCode").getAsString())) {
                    if (a.get("status").getAsInt() != STATUS_APPOINTED) {
                        throw new ApiError(Codes.BAD_PARAMETER, "该预约不可取消");
                    }
                    a.addProperty("status", STATUS_CANCELED);
                    a.addProperty("cancelType", CANCEL_BY_USER);
                    a.addProperty("cancelReason", reason);
                    store.log("appointment " + a.get("appointmentId").getAsLong() + " cancelled, reason " + reason);
                    return null;
                }
            }
            throw new ApiError(Codes.BAD_PARAMETER, "预约不存在");
        }
    }

    /** AppointmentApi.checkHospitalAppointment: an account with a booked appointment at the hospital can't book there again -> Void. */
    Object checkHospital(Call c) throws ApiError {
        Store.User user = c.user();
        Long hospitalId = c.number("hospitalId");
        synchronized (store) {
            for (JsonObject a : list(user.id)) {
                if (a.get("status").getAsInt() == STATUS_APPOINTED && hospitalId != null && hospitalId == a.get("hospitalId").getAsLong()) {
                    throw new ApiError(Codes.BAD_PARAMETER, "您在该门诊已有预约，请先完成或取消");
                }
            }
            return null;
        }
    }

    /** VaccineOrderApi.createOrder -> the new order's number (String); the order waits for payment. */
    Object createOrder(Call c) throws ApiError {
        Store.User user = c.user();
        String hospitalCode = c.required("hospitalCode");
        Long childId = c.number("childId");
        JsonObject vacc = c.object("vaccInfo");
        String price = vacc.has("price") && !vacc.get("price").isJsonNull() ? vacc.get("price").getAsString() : null;
        BigDecimal amount;
        try {
            amount = new BigDecimal(price);
        } catch (RuntimeException e) {
            throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 price");
        }
        synchronized (store) {
            JsonObject o = newOrder(hospitalCode, childId, amount, vacc, c.string("appointmentCode"));
            String orderNo = o.get("orderNo").getAsString();
            // who the vaccine is for (BaseOrder.name, gender)
            forChild(o, childOf(user, childId));
            // when, for a vaccine bought with an appointment (BaseOrder.appointmentDate, appointmentTime)
            JsonObject booked = appointmentByCode(c.string("appointmentCode"));
            if (booked != null) {
                o.add("appointmentDate", booked.get("date"));
                o.addProperty("appointmentTime", booked.get("startTime").isJsonNull() ? null : booked.get("startTime").getAsString() + "-" + booked.get("endTime").getAsString());
            }
            orders.put(orderNo, o);
            orderOwners.put(orderNo, user.id);
            store.log("order " + orderNo + " created, " + amount.toPlainString() + ", unpaid");
            return orderNo;
        }
    }

    /**
     * A new order (BaseOrder.VaccineOrder fields) for one vaccine, waiting for payment; the caller
     * keeps it and names who it is for.
     */
    private JsonObject newOrder(String hospitalCode, Long childId, BigDecimal amount, JsonObject vacc, String appointmentCode) {
        String orderNo = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%08d", nextOrderNo++);
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", orderNo);
        o.addProperty("status", ORDER_WAIT_PAY);
        o.addProperty("serviceType", SERVICE_TYPE_VACCINE);
        o.addProperty("orderType", appointmentCode != null ? ORDER_TYPE_VACCINE_APPOINTMENT : ORDER_TYPE_VACCINE);
        o.addProperty("totalAmount", amount.toPlainString());
        o.addProperty("originalPrice", amount.toPlainString());
        o.addProperty("hospitalCode", hospitalCode);
        o.addProperty("childId", childId);
        // where (hospitalName)
        o.addProperty("hospitalName", hospitals == null ? null : hospitals.nameOf(hospitalCode));
        o.addProperty("appointmentCode", appointmentCode);
        o.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        o.add("payTime", null);
        JsonObject item = new JsonObject();
        item.addProperty("goodsName", vacc.has("vaccineCode") && !vacc.get("vaccineCode").isJsonNull() ? vacc.get("vaccineCode").getAsString() : null);
        // the same goods as the order list's rows (BaseOrder.GoodItem) name them
        item.add("productName", item.get("goodsName"));
        item.addProperty("unitAmount", amount.toPlainString());
        item.addProperty("manufacturer", vacc.has("manufactCode") && !vacc.get("manufactCode").isJsonNull() ? vacc.get("manufactCode").getAsString() : null);
        item.addProperty("unitPrice", amount.toPlainString());
        item.addProperty("specifications", vacc.has("specifications") && !vacc.get("specifications").isJsonNull() ? vacc.get("specifications").getAsString() : null);
        JsonArray items = new JsonArray();
        items.add(item);
        o.add("orderItemInfoVo", items);
        return o;
    }

    /** The account's child with the id (DBChild's fields), or null when it has none such. */
    static JsonObject childOf(Store.User user, Long childId) {
        for (com.google.gson.JsonElement child : user.children) {
            if (childId != null && child.getAsJsonObject().get("id").getAsLong() == childId) {
                return child.getAsJsonObject();
            }
        }
        return null;
    }

    /** The order names the child it is for (BaseOrder.name, gender: 1 boy, 0 girl, as BaseOrder reads it); no child, no names. */
    static void forChild(JsonObject order, JsonObject child) {
        if (child != null) {
            order.add("name", child.get("name"));
            order.addProperty("gender", "1".equals(LibraryEndpoints.str(child, "gender")) ? 1 : 0);
        }
    }

    /** VaccineOrderApi.getOrderDetail / getRecordOrder -> the order (BaseOrder fields). */
    Object orderDetail(Call c) throws ApiError {
        synchronized (store) {
            return order(c).deepCopy();
        }
    }

    /** VaccineOrderApi.queryOrderList -> ResultOrderList {pageSize, results}, newest first, of the asked service type and state (orderStatusFlag). */
    Object orderList(Call c) throws ApiError {
        Store.User user = c.user();
        int pageIndex = c.has("pageIndex") ? c.number("pageIndex").intValue() : 1;
        int pageSize = c.has("pageSize") ? c.number("pageSize").intValue() : 20;
        Long serviceType = c.number("serviceType");
        synchronized (store) {
            List<JsonObject> mine = new ArrayList<>();
            for (Map.Entry<String, JsonObject> e : orders.entrySet()) {
                JsonObject o = e.getValue();
                if (Long.valueOf(user.id).equals(orderOwners.get(e.getKey()))
                        && (serviceType == null || serviceType == o.get("serviceType").getAsLong())
                        && inState(o.get("status").getAsInt(), c.string("orderStatusFlag"))) {
                    mine.add(0, o);
                }
            }
            JsonArray results = new JsonArray();
            int from = Math.max(0, (pageIndex - 1) * pageSize);
            for (int i = from; i < mine.size() && i < from + pageSize; i++) {
                results.add(mine.get(i).deepCopy());
            }
            JsonObject data = new JsonObject();
            data.addProperty("pageSize", pageSize);
            data.add("results", results);
            return data;
        }
    }

    /** PayOrderListFragment's filters: all, unpay (waiting for payment), pay (paid), refund (any refund state), close (cancelled or closed). */
    private static boolean inState(int status, String flag) {
        if (flag == null || flag.isEmpty() || "all".equals(flag)) {
            return true;
        }
        switch (flag) {
            case "unpay":
                return status == ORDER_WAIT_PAY;
            case "pay":
                return status == ORDER_PAID;
            case "refund":
                return status == ORDER_WAIT_REFUND || status == 8 || status == 9 || status == 11;
            case "close":
                return status == ORDER_CANCELED || status == 15;
            default:
                return false;
        }
    }

    /** VaccineOrderApi.isOrderFinished: only a paid order is finished; none is paid here -> Boolean. */
    Object isOrderFinished(Call c) throws ApiError {
        synchronized (store) {
            return order(c).get("status").getAsInt() == ORDER_PAID;
        }
    }

    /** VaccineOrderApi.checkOrderPayable: an order waiting for payment can be paid -> Boolean. */
    Object isPayable(Call c) throws ApiError {
        synchronized (store) {
            return order(c).get("status").getAsInt() == ORDER_WAIT_PAY;
        }
    }

    /** VaccineOrderApi.isOrderInvalid: true while the order waits for payment (its readers pay on true, else tell it has timed out) -> Boolean. */
    Object isInvalid(Call c) throws ApiError {
        synchronized (store) {
            return order(c).get("status").getAsInt() == ORDER_WAIT_PAY;
        }
    }

    /** VaccineOrderApi.cancelOrder: an unpaid order is cancelled -> String (its number). */
    Object cancelOrder(Call c) throws ApiError {
        synchronized (store) {
            JsonObject o = order(c);
            if (o.get("status").getAsInt() != ORDER_WAIT_PAY) {
                throw new ApiError(Codes.BAD_PARAMETER, "该订单不可取消");
            }
            o.addProperty("status", ORDER_CANCELED);
            store.log("order " + o.get("orderNo").getAsString() + " cancelled");
            return o.get("orderNo").getAsString();
        }
    }

    /** VaccineOrderApi.deleteOrderByService (orderNo, serviceType): an order of that type waiting for payment or cancelled is gone from the account -> String (its number). */
    Object deleteOrder(Call c) throws ApiError {
        Long serviceType = c.number("serviceType");
        synchronized (store) {
            JsonObject o = order(c);
            int status = o.get("status").getAsInt();
            if (serviceType != null && serviceType != o.get("serviceType").getAsLong()) {
                throw new ApiError(Codes.BAD_PARAMETER, "订单不存在");
            }
            if (status != ORDER_WAIT_PAY && status != ORDER_CANCELED) {
                throw new ApiError(Codes.BAD_PARAMETER, "该订单不可删除");
            }
            String orderNo = o.get("orderNo").getAsString();
            orders.remove(orderNo);
            orderOwners.remove(orderNo);
            store.log("order " + orderNo + " deleted");
            return orderNo;
        }
    }

    /**
     * VaccineOrderApi.buildPayment: the Alipay order string for an unpaid order -> String. Paying it
     * goes through the Alipay stand-in, which answers unpaid; the order stays unpaid.
     */
    Object buildPayment(Call c) throws ApiError {
        synchronized (store) {
            JsonObject o = payable(c);
            return "out_trade_no=" + o.get("orderNo").getAsString() + "&total_amount=" + o.get("totalAmount").getAsString()
                    + "&subject=vaccine&payment_type_id=" + c.string("paymentTypeId");
        }
    }

    /**
     * VaccineOrderApi.requestUnifiedOrder: WeChat prepay parameters for an unpaid order (ResultWeixinOrder
     * {prepayId}). The WeChat SDK finds no WeChat on the device, so no payment follows; the order stays unpaid.
     */
    Object unifiedOrder(Call c) throws ApiError {
        synchronized (store) {
            JsonObject o = payable(c);
            JsonObject data = new JsonObject();
            data.addProperty("prepayId", "wx" + o.get("orderNo").getAsString());
            return data;
        }
    }

    private JsonObject payable(Call c) throws ApiError {
        JsonObject o = order(c);
        if (o.get("status").getAsInt() != ORDER_WAIT_PAY) {
            throw new ApiError(Codes.BAD_PARAMETER, "该订单不可支付");
        }
        return o;
    }

    /**
     * AppointmentApi.confirmAppointment (AppointmentNoticeFragment: the hospital's id and the notice
     * agreed to) -> Void: the agreement is kept for the account.
     */
    Object confirm(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject agreed = new JsonObject();
        agreed.addProperty("appointmentId", c.number("appointmentId"));
        agreed.addProperty("appointmentCode", c.string("appointmentCode"));
        synchronized (store) {
            confirmations.computeIfAbsent(user.id, k -> new ArrayList<>()).add(agreed);
            store.log("account " + user.id + " confirmed notice of " + agreed.get("appointmentId"));
        }
        return null;
    }

    JsonObject order(Call c) throws ApiError {
        Store.User user = c.user();
        String orderNo = c.required("orderNo");
        JsonObject o = orders.get(orderNo);
        if (o == null || !Long.valueOf(user.id).equals(orderOwners.get(orderNo))) {
            throw new ApiError(Codes.BAD_PARAMETER, "订单不存在");
        }
        return o;
    }

    /**
     * What the payment channel's notice does on a real server: the order is paid. Only a test calls
     * this (no payment channel here takes money).
     */
    public void paid(String orderNo) {
        synchronized (store) {
            JsonObject o = orders.get(orderNo);
            if (o != null && o.get("status").getAsInt() == ORDER_WAIT_PAY) {
                o.addProperty("status", ORDER_PAID);
                o.addProperty("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
                store.log("order " + orderNo + " paid");
            }
        }
    }

    /**
     * AppointmentApi.fetchTicketCode (the QR code screen polls it; appointmentCode, hospitalCode) ->
     * ResultTicketCheckIn {appointmentCode, id, ticketCode, state, hh, hospitalId, date}: the account's
     * appointment at that hospital, with its ticket's number once one is taken (ticketTaken), else none.
     */
    Object checkIn(Call c) throws ApiError {
        Store.User user = c.user();
        String code = c.required("appointmentCode");
        String hospitalCode = c.required("hospitalCode");
        synchronized (store) {
            for (JsonObject a : list(user.id)) {
                JsonObject h = hospitals == null ? null : hospitals.hospital(a.get("hospitalId").getAsLong());
                if (code.equals(a.get("appointmentCode").getAsString()) && h != null && hospitalCode.equals(h.get("code").getAsString())) {
                    JsonObject out = new JsonObject();
                    out.add("appointmentCode", a.get("appointmentCode"));
                    out.add("id", a.get("appointmentId"));
                    out.add("ticketCode", a.get("ticketCode"));
                    out.add("state", a.get("status"));
                    out.add("hh", a.get("hh"));
                    out.add("hospitalId", a.get("hospitalId"));
                    out.add("date", a.get("date"));
                    return out;
                }
            }
            throw new ApiError(Codes.BAD_PARAMETER, "预约不存在");
        }
    }

    /**
     * AppointmentApi.fetchInLineDetail (appointmentId ...) -> AppointmentInLineDetail {num}: the
     * booking's place (1-based) among its hospital's bookings of the same day and slot (hh), in
     * booking order, -1 once cancelled. No arrival time is kept for a booking, so none (time) is given.
     */
    Object inLineDetail(Call c) throws ApiError {
        synchronized (store) {
            JsonObject a = find(c);
            int num = 0;
            for (JsonObject other : bookedAt(a.get("hospitalId").getAsLong(), a.get("date").getAsString().substring(0, 10))) {
                if (other.get("hh").getAsInt() == a.get("hh").getAsInt() && other.get("appointmentId").getAsLong() <= a.get("appointmentId").getAsLong()) {
                    num++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("num", a.get("status").getAsInt() == STATUS_CANCELED ? -1 : num);
            return data;
        }
    }

    /**
     * What the clinic's ticket machine does on a real server: the booked appointment with the code
     * takes a ticket, numbered in the order taken at its hospital that day; the appointment is then
     * TAKE_A_NUMBER. Only a test calls this; returns the ticket's number, or null when no booked
     * appointment has the code.
     */
    public String ticketTaken(String appointmentCode) {
        synchronized (store) {
            JsonObject a = appointmentByCode(appointmentCode);
            if (a == null || a.get("status").getAsInt() != STATUS_APPOINTED) {
                return null;
            }
            int taken = 0;
            String day = a.get("date").getAsString();
            for (JsonObject other : bookedAt(a.get("hospitalId").getAsLong(), day.substring(0, Math.min(10, day.length())))) {
                taken += other.has("ticketCode") ? 1 : 0;
            }
            String ticket = String.format(Locale.ROOT, "%03d", taken + 1);
            a.addProperty("ticketCode", ticket);
            a.addProperty("status", STATUS_TICKET);
            store.log("appointment " + a.get("appointmentId").getAsLong() + " ticket " + ticket + " taken");
            return ticket;
        }
    }

    /**
     * What the clinic's ticket machine does on a real server: a paid order's vaccine voucher is
     * printed (BaseOrder.ticketStatus 1, "购苗凭证 已取"). Only a test calls this.
     */
    public void voucherIssued(String orderNo) {
        synchronized (store) {
            JsonObject o = orders.get(orderNo);
            if (o != null && o.get("status").getAsInt() == ORDER_PAID) {
                o.addProperty("ticketStatus", 1);
                store.log("order " + orderNo + " voucher issued");
            }
        }
    }

    /**
     * What the clinic's system does on a real server: an order for one vaccine made at the clinic
     * for a child, waiting for payment and shown there as a QR code that holds its number. No
     * account holds it until one with that child scans it (PaymentEndpoints.scanOrder). Only a
     * test calls this; returns the order's number.
     */
    public String clinicOrder(long childId, String hospitalCode, String vaccineCode, String price) {
        JsonObject vacc = new JsonObject();
        vacc.addProperty("vaccineCode", vaccineCode);
        synchronized (store) {
            JsonObject o = newOrder(hospitalCode, childId, new BigDecimal(price), vacc, null);
            String orderNo = o.get("orderNo").getAsString();
            orders.put(orderNo, o);
            store.log("order " + orderNo + " made at clinic " + hospitalCode + " for child " + childId + ", unpaid");
            return orderNo;
        }
    }

    /** The order with the number, whoever holds it, or null. */
    JsonObject anyOrder(String orderNo) {
        return orders.get(orderNo);
    }

    /** The id of the account that holds the order, or null when none does (an order made at the clinic, not yet scanned). */
    Long ownerOf(String orderNo) {
        return orderOwners.get(orderNo);
    }

    /** The account takes the order: it is listed and paid as the account's own. */
    void take(String orderNo, Store.User user) {
        orderOwners.put(orderNo, user.id);
    }

    /** BaseOrder.SERVICE_TYPE_LESSON; BaseOrder.orderType of a lesson. */
    static final int SERVICE_TYPE_LESSON = 2;
    static final int ORDER_TYPE_LESSON = 20;

    /**
     * A lesson order (LibraryEndpoints' mc/order/makeOrder) -> ResultMakeLessonOrder {orderNo, isNew}:
     * an unpaid order of the same course is handed back (isNew false) unless its number comes as
     * replacedOrderNo, which cancels it and places a new one.
     */
    JsonObject lessonOrder(Store.User user, JsonObject lesson, BigDecimal amount, String replacedOrderNo) {
        String courseCode = LibraryEndpoints.str(lesson, "code");
        JsonObject result = new JsonObject();
        synchronized (store) {
            for (Map.Entry<String, JsonObject> e : orders.entrySet()) {
                JsonObject o = e.getValue();
                if (Long.valueOf(user.id).equals(orderOwners.get(e.getKey())) && o.get("serviceType").getAsInt() == SERVICE_TYPE_LESSON
                        && o.get("status").getAsInt() == ORDER_WAIT_PAY && courseCode.equals(LibraryEndpoints.str(o, "productCode"))) {
                    if (e.getKey().equals(replacedOrderNo)) {
                        o.addProperty("status", ORDER_CANCELED);
                        store.log("order " + e.getKey() + " cancelled, ordered again");
                    } else {
                        result.addProperty("orderNo", e.getKey());
                        result.addProperty("isNew", false);
                        return result;
                    }
                }
            }
            String orderNo = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%08d", nextOrderNo++);
            Date now = new Date();
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            JsonObject o = new JsonObject();
            o.addProperty("orderNo", orderNo);
            o.addProperty("status", ORDER_WAIT_PAY);
            o.addProperty("serviceType", SERVICE_TYPE_LESSON);
            o.addProperty("orderType", ORDER_TYPE_LESSON);
            o.addProperty("productCode", courseCode);
            o.addProperty("totalAmount", amount.toPlainString());
            o.addProperty("originalPrice", amount.toPlainString());
            o.addProperty("createTime", time.format(now));
            o.addProperty("currentTime", time.format(now));
            // an unpaid lesson order lapses after 15 minutes (PayBaseActivity's countdown)
            o.addProperty("invalidTime", time.format(new Date(now.getTime() + 15 * 60_000L)));
            o.add("payTime", null);
            JsonObject item = new JsonObject();
            item.addProperty("productCode", courseCode);
            item.add("title", lesson.get("title"));
            item.add("productName", lesson.get("title"));
            item.add("imgUrl", lesson.get("imgUrl"));
            item.addProperty("unitAmout", amount.toPlainString());
            item.addProperty("courseQty", lesson.has("courseQty") ? lesson.get("courseQty").getAsString() : "1");
            if (lesson.has("speakers") && lesson.get("speakers").isJsonArray()) {
                List<String> speakers = new ArrayList<>();
                for (com.google.gson.JsonElement sp : lesson.getAsJsonArray("speakers")) {
                    speakers.add(sp.getAsString());
                }
                item.addProperty("speakers", String.join(" ", speakers));
            }
            JsonArray items = new JsonArray();
            items.add(item);
            o.add("orderItemInfoVo", items);
            orders.put(orderNo, o);
            orderOwners.put(orderNo, user.id);
            store.log("order " + orderNo + " created, " + amount.toPlainString() + ", unpaid");
            result.addProperty("orderNo", orderNo);
            result.addProperty("isNew", true);
            return result;
        }
    }

    /** The order's status as the stand-in holds it (1 waits for payment, 7 paid ...), or -1 when there is none. */
    public int orderStatus(String orderNo) {
        synchronized (store) {
            JsonObject o = orders.get(orderNo);
            return o == null ? -1 : o.get("status").getAsInt();
        }
    }

    /** The orders bought with the appointment whose code is given, and their owners' ids. */
    Map<JsonObject, Long> ordersOfAppointment(String appointmentCode) {
        Map<JsonObject, Long> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : orders.entrySet()) {
            if (appointmentCode != null && appointmentCode.equals(LibraryEndpoints.str(e.getValue(), "appointmentCode"))) {
                out.put(e.getValue(), orderOwners.get(e.getKey()));
            }
        }
        return out;
    }

    /** The booked appointment with the code, of any account, or null. */
    JsonObject appointmentByCode(String appointmentCode) {
        for (List<JsonObject> all : appointments.values()) {
            for (JsonObject a : all) {
                if (a.get("appointmentCode").getAsString().equals(appointmentCode)) {
                    return a;
                }
            }
        }
        return null;
    }

    private JsonObject find(Call c) throws ApiError {
        Store.User user = c.user();
        Long id = c.number("appointmentId");
        for (JsonObject a : list(user.id)) {
            if (id != null && id == a.get("appointmentId").getAsLong()) {
                return a;
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "预约不存在");
    }

    /** The child's appointments of any account (booked or cancelled), in booking order; HospitalEndpoints reads its visits from them. */
    List<JsonObject> appointmentsOfChild(long childId) {
        List<JsonObject> out = new ArrayList<>();
        for (List<JsonObject> all : appointments.values()) {
            for (JsonObject a : all) {
                if (a.get("childId").getAsLong() == childId) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** The booked appointments at a hospital on a date (refDate "yyyy-MM-dd"), their tickets taken or not. */
    List<JsonObject> bookedAt(long hospitalId, String date) {
        List<JsonObject> out = new ArrayList<>();
        for (List<JsonObject> all : appointments.values()) {
            for (JsonObject a : all) {
                if (a.get("hospitalId").getAsLong() == hospitalId && booked(a) && a.get("date").getAsString().startsWith(date)) {
                    out.add(a);
                }
            }
        }
        return out;
    }

    /** Whether the appointment stands: booked, its ticket taken or not (not cancelled). */
    static boolean booked(JsonObject a) {
        return a.get("status").getAsInt() == STATUS_APPOINTED || a.get("status").getAsInt() == STATUS_TICKET;
    }

    private List<JsonObject> list(long userId) {
        return appointments.computeIfAbsent(userId, k -> new ArrayList<>());
    }
}
