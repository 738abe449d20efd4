package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The backend stand-in's answers to the payment calls around an order that AppointmentEndpoints
 * keeps (com.evrodor.module.base.model.grow.order.VaccineOrderApi): whether an appointment's
 * vaccine is paid for, refund requests and their withdrawal, the pay-status report, the order a
 * scanned clinic QR code stands for. Paying itself
 * happens only through a test's own call (AppointmentEndpoints.paid): the payment stand-ins answer
 * unpaid.
 */
public class PaymentEndpoints {

    /** CheckOrderAppointmentResponse: paid by this account, paid by another account, unpaid. */
    static final String PAID = "70000";
    static final String PAID_BY_OTHER = "70001";
    static final String UNPAID = "70002";
    /** ScanPayActivity: the scanned order is not for this account (its order-mismatch dialog). */
    static final String ORDER_NOT_MATCH = "004";

    private final Store store;
    private final AppointmentEndpoints appointments;

    private PaymentEndpoints(Store store, AppointmentEndpoints appointments) {
        this.store = store;
        this.appointments = appointments;
    }

    static PaymentEndpoints register(BackendServer server, AppointmentEndpoints appointments) {
        PaymentEndpoints p = new PaymentEndpoints(server.store(), appointments);
        server.post("payment/order/checkAppointment", p::checkAppointment);
        server.post("payment/order/waitRefund", p::requestRefund);
        server.post("payment/order/cancelRefund", p::cancelRefund);
        server.post("payment/order/updateStatus", p::updateStatus);
        server.post("payment/order/getNewPaymentType", p::paymentTypes);
        server.post("payment/order/getVerificaCode", p::verificationCode);
        server.post("payment/order/scanOrder", p::scanOrder);
        return p;
    }

    /**
     * VaccineOrderApi.checkAppointment: an appointment with a paid order can't simply be cancelled.
     * The code tells whose payment it is; for the account's own paid order the detail is its number
     * (the cancel screen opens that order to refund it), as it is for an unpaid order (the cancel
     * screen cancels that order first). No order, or a cancelled one: plain success.
     */
    Object checkAppointment(Call c) throws ApiError {
        Store.User user = c.user();
        String code = c.required("appointmentCode");
        synchronized (store) {
            for (Map.Entry<JsonObject, Long> e : appointments.ordersOfAppointment(code).entrySet()) {
                JsonObject o = e.getKey();
                int status = o.get("status").getAsInt();
                if (status == AppointmentEndpoints.ORDER_PAID || status == AppointmentEndpoints.ORDER_WAIT_REFUND) {
                    if (e.getValue() == user.id) {
                        throw new ApiError(PAID, o.get("orderNo").getAsString());
                    }
                    throw new ApiError(PAID_BY_OTHER, "该预约的疫苗已由其他用户支付");
                }
                if (status == AppointmentEndpoints.ORDER_WAIT_PAY) {
                    throw new ApiError(UNPAID, o.get("orderNo").getAsString());
                }
            }
            return null;
        }
    }

    /**
     * VaccineOrderApi.requestRefund: a paid order waits for its refund, with the reason given; an
     * appointment bought with it is cancelled too -> Integer (the order's new status).
     */
    Object requestRefund(Call c) throws ApiError {
        String reason = c.required("refundDesc");
        synchronized (store) {
            JsonObject o = appointments.order(c);
            if (o.get("status").getAsInt() != AppointmentEndpoints.ORDER_PAID) {
                throw new ApiError(Codes.BAD_PARAMETER, "该订单不可退款");
            }
            o.addProperty("status", AppointmentEndpoints.ORDER_WAIT_REFUND);
            o.addProperty("refundDesc", reason);
            JsonObject appointment = appointments.appointmentByCode(LibraryEndpoints.str(o, "appointmentCode"));
            if (appointment != null && appointment.get("status").getAsInt() == AppointmentEndpoints.STATUS_APPOINTED) {
                appointment.addProperty("status", AppointmentEndpoints.STATUS_CANCELED);
                appointment.addProperty("cancelDesc", reason);
            }
            store.log("order " + o.get("orderNo").getAsString() + " waits for refund: " + reason);
            return AppointmentEndpoints.ORDER_WAIT_REFUND;
        }
    }

    /** VaccineOrderApi.cancelRefund: a refund not yet made is withdrawn; the order is paid again -> Integer (its status). */
    Object cancelRefund(Call c) throws ApiError {
        synchronized (store) {
            JsonObject o = appointments.order(c);
            if (o.get("status").getAsInt() != AppointmentEndpoints.ORDER_WAIT_REFUND) {
                throw new ApiError(Codes.BAD_PARAMETER, "该订单没有待处理的退款申请");
            }
            o.addProperty("status", AppointmentEndpoints.ORDER_PAID);
            o.remove("refundDesc");
            return AppointmentEndpoints.ORDER_PAID;
        }
    }

    /**
     * VaccineOrderApi.updateStatus: the app reports that a payment went through. The server trusts
     * only its own record (a channel's notice), so this answers the order's status as a String.
     */
    Object updateStatus(Call c) throws ApiError {
        synchronized (store) {
            return String.valueOf(appointments.order(c).get("status").getAsInt());
        }
    }

    /**
     * VaccineOrderApi.getPaymentTypes -> List<ResultPaymentType>: the channels open for the business
     * asked (1 vaccine, 20 lesson): Alipay ("zfb") and WeChat ("wx"), each with its configuration
     * code for that business as secret (the WeChat order request sends it back).
     */
    Object paymentTypes(Call c) throws ApiError {
        Long business = c.number("business");
        if (business == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 business");
        }
        JsonArray types = new JsonArray();
        for (String code : new String[]{"zfb", "wx"}) {
            JsonObject type = new JsonObject();
            type.addProperty("code", code);
            type.addProperty("secret", code + "-" + business);
            types.add(type);
        }
        return types;
    }

    /**
     * VaccineOrderApi.getVerificationCode -> ResultPaymentOrderVerificationCode {code, orderNo}: the
     * six-digit code the clinic checks for the account's paid order (drawn from its number); an
     * unpaid order has none.
     */
    Object verificationCode(Call c) throws ApiError {
        synchronized (store) {
            JsonObject o = appointments.order(c);
            if (o.get("status").getAsInt() != AppointmentEndpoints.ORDER_PAID) {
                throw new ApiError(Codes.BAD_PARAMETER, "订单未支付");
            }
            String orderNo = o.get("orderNo").getAsString();
            JsonObject out = new JsonObject();
            out.addProperty("code", String.format("%06d", Long.parseLong(BackendServer.md5Hex(orderNo).substring(0, 8), 16) % 1000000));
            out.addProperty("orderNo", orderNo);
            return out;
        }
    }

    /**
     * ApiClient.queryScanOrder (ScanPayActivity sends the text of the clinic's order QR code, the
     * order's number) -> the number of the order to pay, or null when the order waits for no
     * payment (paid, cancelled): the scanner then goes on. An order for none of the account's
     * children, or one another account holds, answers ORDER_NOT_MATCH; an unknown code (or a
     * lesson's order) is no order. The account that scans a clinic's order takes it: it is listed and paid as its own.
     */
    Object scanOrder(Call c) throws ApiError {
        Store.User user = c.user();
        String code = c.required("orderCode").trim();
        synchronized (store) {
            JsonObject o = appointments.anyOrder(code);
            if (o == null || o.get("serviceType").getAsInt() != AppointmentEndpoints.SERVICE_TYPE_VACCINE) {
                throw new ApiError(Codes.BAD_PARAMETER, "订单不存在");
            }
            Long owner = appointments.ownerOf(code);
            JsonObject child = LibraryEndpoints.str(o, "childId") == null ? null : AppointmentEndpoints.childOf(user, o.get("childId").getAsLong());
            if (child == null || (owner != null && owner != user.id)) {
                throw new ApiError(ORDER_NOT_MATCH, "该订单不是您宝宝的订单");
            }
            if (o.get("status").getAsInt() != AppointmentEndpoints.ORDER_WAIT_PAY) {
                return null;
            }
            if (owner == null) {
                AppointmentEndpoints.forChild(o, child);
                appointments.take(code, user);
                store.log("order " + code + " taken by account " + user.id + " by its QR code");
            }
            return code;
        }
    }
}
