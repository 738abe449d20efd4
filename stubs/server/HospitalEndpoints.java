/*
 * Serves the hospital, stock, announcement, evaluation, booking-slot and queue calls from
 * in-memory maps; register(...) makes one instance, hands it to AppointmentEndpoints and binds
 * each route to a handler. Setup methods such as addHospital, setStock, sell, announce and
 * queueTicketTaken fill the maps, and handlers read them, except evaluate, which stores one
 * evaluation per child and hospital. Handlers take the Store's lock around map access and resolve
 * the hospital through find, which fails with BAD_PARAMETER for an unknown id. Free slots come
 * from AppointmentEndpoints.bookedAt counted against halfDayQuota, and hasSlot uses the same
 * count.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.ChildEndpoints.text;
import static server.LibraryEndpoints.now;

/**
 * Hospital calls of the app (com.evrodor.module.base.model.hospital.HospitalApi, the hospital
 * parts of base.api.AdvertisementApi and base.api.AppointmentApi, VaccineConsentApi.queryHospitals):
 * hospitals, their vaccine stock, their announcements and the evaluations users post.
 * Hospitals (DBHospital's fields, with "services": [DBHospitalService], "appointmentConfig":
 * DBHospitalAppointmentConfig and its limitAppointmentCount, "vaccDays": [VaccineServiceInfo], "halfDayQuota": appointments a
 * half day takes, "breachNotice": what its booking page says of missed appointments, "insuranceInfo": the
 * vaccine insurance it offers, AppointmentInsuranceInfo.InsuranceInfo's fields, "activityUrl": the page of
 * its lottery for booked children, if it runs one) are added with addHospital(...), stock with setStock(...),
 * the price it sells a stocked vaccine at (setting.isPayment 1) with sell(...), announcements with
 * announce(...). A child's visits are its appointments (AppointmentEndpoints). A hospital that takes
 * appointments (setting.isAppoint 1) opens the next BOOKING_DAYS days from tomorrow, each with the
 * half-hour slots SLOTS; a slot has what is left of its half day's halfDayQuota.
 */
public class HospitalEndpoints {

    /** ResultHospitalIsEvaluate.isEvaluated as HospitalDetailItem reads it: no visit, visit to evaluate, evaluated. */
    static final int EVALUATION_NONE = 0;
    static final int EVALUATION_OPEN = 1;
    static final int EVALUATION_DONE = 2;
    /** Days after a visit during which it can be evaluated (isExpired after that). */
    static final int EVALUATION_DAYS = 30;
    /** The evaluation items every hospital is rated on (Evaluate: id, name, star descriptions). */
    static final String[] ITEMS = {"服务态度", "门诊环境", "候诊时间"};
    static final String[] STARS = {"很差", "较差", "一般", "满意", "非常满意"};

    /**
     * The slots a booking day is divided into, as AppointmentTime.hh reads them: the half hour's
     * index in the day (0 = 00:00-00:30; up to 23 the morning): 08:00-12:00 and 14:00-17:00.
     */
    static final int[] SLOTS = {16, 17, 18, 19, 20, 21, 22, 23, 28, 29, 30, 31, 32, 33};
    static final int BOOKING_DAYS = 7;
    /** The bookings a child not yet synchronized may make at a hospital whose appointmentConfig has no limitAppointmentCount. */
    static final int TEMPORARY_BOOKINGS = 3;

    private final Store store;
    private final AppointmentEndpoints appointments;
    private long nextHospitalId = 30001;
    private long nextAnnouncementId = 1;
    private final Map<Long, JsonObject> hospitals = new LinkedHashMap<>();
    /** hospitalId -> stock rows (VaccineInventory's fields with clsId, clsName). */
    private final Map<Long, List<JsonObject>> stock = new LinkedHashMap<>();
    private final Map<Long, String> stockUpdated = new LinkedHashMap<>();
    /** hospitalId -> announcements (HospitalAnnouncement's fields), newest first. */
    private final Map<Long, List<JsonObject>> announcements = new LinkedHashMap<>();
    /** "childId:hospitalId" -> the evaluation posted (ResultHospitalEvaluate's fields). */
    private final Map<String, JsonObject> evaluations = new LinkedHashMap<>();
    /** "hospitalId:yyyy-MM-dd" -> the children who took a number in the hospital's queue that day, in the order taken. */
    private final Map<String, List<Long>> queues = new LinkedHashMap<>();

    private HospitalEndpoints(Store store, AppointmentEndpoints appointments) {
        this.store = store;
        this.appointments = appointments;
    }

    static HospitalEndpoints register(BackendServer server, AppointmentEndpoints appointments) {
        HospitalEndpoints h = new HospitalEndpoints(server.store(), appointments);
        appointments.hospitals = h;
        server.open("hospital/detail", h::detail);
        server.open("hospital/list", h::list);
        server.open("hospital/opInfoConsents", h::consentHospitals);
        server.post("hospital/findHisByChildId", h::visitedHospitals);
        server.open("hospital/evaluationIndex", h::evaluationIndex);
        server.post("hospital/isEvaluated", h::isEvaluated);
        server.post("hospital/evaluationDetail", h::evaluationDetail);
        server.post("hospital/evaluate", h::evaluate);
        server.open("hospital/specail/inocVaccDays", h::serviceDays);
        server.open("hospital/appointmentConfig", h::appointmentConfig);
        server.post("appointment/childAppointmentCount", h::childAppointmentCount);
        server.post("appointment/notice", h::appointmentNotice);
        server.open("hospital/serviceList", h::serviceList);
        server.open("common/getAppFunctionIcon/v3", h::functionIcons);
        server.open("common/getIconByFunction", h::functionIcon);
        server.open("common/getChildCardIcon", h::childCardIcon);
        server.post("appointment/defaultNotice", h::defaultNotice);
        server.post("insurance/app/getVccInsuranceInfo", h::insuranceInfo);
        server.open("inventory/findByHospitalId/v4", h::inventory);
        server.open("inventory/findByHospitalId/v2", h::inventoryV2);
        server.open("inventory/findByHospitalIdAndVccId/v2", h::vaccineInventory);
        server.open("inventory/findByHospitalAndClsId/v2", h::classInventory);
        server.open("inventory/moreHospital", h::stockedHospitals);
        server.open("notify/announcement/newest/v2", h::newestAnnouncement);
        server.open("notify/announcement/newest", h::newestAnnouncement);
        server.open("notify/announcement/more", h::announcementPage);
        server.post("appointment/ticket/query", h::ticketQuery);
        server.open("appointment/searchHospital", h::appointmentHospitals);
        server.post("appointment/getAppointmentDateList", h::appointmentDates);
        server.post("appointment/getAppointmentTimeList", h::appointmentTimes);
        server.post("payment/order/vccHasExist", h::sellsVaccines);
        server.post("payment/order/vccInfoList", h::vaccinesForSale);
        server.post("payment/order/manufactList", h::makersForSale);
        server.post("appointment/vaccineList", h::appointmentVaccines);
        server.post("appointment/vaccineGuide", h::vaccineGuide);
        server.post("appointment/vaccineState", h::vaccineState);
        server.post("appointment/freeVaccineInsurance", h::freeVaccineInsurance);
        server.open("activity/getHospitalConfig", h::luckDraw);
        server.open("vcc/saas/isOpenQueue", h::queueOpen);
        server.post("vcc/saas/ticket", h::queueTicket);
        return h;
    }

    // ---- state a test (or a run) sets up

    /** Adds a hospital (DBHospital's fields and the extras above); gives it an id and code when it has none. Returns its id. */
    public long addHospital(JsonObject hospital) {
        synchronized (store) {
            JsonObject h = hospital.deepCopy();
            if (!h.has("id")) {
                h.addProperty("id", nextHospitalId++);
            }
            if (!h.has("code")) {
                h.addProperty("code", "H" + h.get("id").getAsLong());
            }
            hospitals.put(h.get("id").getAsLong(), h);
            store.log("hospital " + h.get("id") + " added");
            return h.get("id").getAsLong();
        }
    }

    /** Sets a vaccine's stock at a hospital (stock 0: none left); status follows the count. */
    public void setStock(long hospitalId, String clsId, String clsName, String vccId, String vccName, String manufacturerName, int count) {
        synchronized (store) {
            List<JsonObject> rows = stock.computeIfAbsent(hospitalId, k -> new ArrayList<>());
            JsonObject row = null;
            for (JsonObject r : rows) {
                if (r.get("vccId").getAsString().equals(vccId) && String.valueOf(manufacturerName).equals(String.valueOf(text(r, "manufacturerName")))) {
                    row = r;
                }
            }
            if (row == null) {
                row = new JsonObject();
                rows.add(row);
            }
            row.addProperty("clsId", clsId);
            row.addProperty("clsName", clsName);
            row.addProperty("vccId", vccId);
            row.addProperty("vccName", vccName);
            row.addProperty("manufacturerName", manufacturerName);
            row.addProperty("clsType", ChildEndpoints.SCHEDULE.stream().anyMatch(d -> d.vccId.equals(vccId)) ? 1 : 2);
            // the programme's vaccines are free (feeType 1), the others paid for (2)
            row.addProperty("feeType", row.get("clsType").getAsInt());
            row.addProperty("stock", count);
            row.addProperty("status", count <= 0 ? 3 : count < 10 ? 2 : 1);
            stockUpdated.put(hospitalId, now());
        }
    }

    /** The hospital gives its stock of the vaccine free (feeType 1), as a region may give a 二类 vaccine (clsType 2). */
    public void giveFree(long hospitalId, String vccId) {
        synchronized (store) {
            stockOf(hospitalId).stream().filter(r -> r.get("vccId").getAsString().equals(vccId)).forEach(r -> r.addProperty("feeType", 1));
        }
    }

    /**
     * The hospital sells its stock of the vaccine by this maker (a row setStock made) at the price,
     * in the package given (payment/order/vccInfoList, manufactList).
     */
    public void sell(long hospitalId, String vccId, String manufacturerName, String price, String specification) {
        synchronized (store) {
            for (JsonObject r : stockOf(hospitalId)) {
                if (r.get("vccId").getAsString().equals(vccId) && manufacturerName.equals(text(r, "manufacturerName"))) {
                    r.addProperty("vccPrice", price);
                    r.addProperty("specification", specification);
                    return;
                }
            }
            throw new IllegalArgumentException("no stock of " + vccId + " by " + manufacturerName + " at hospital " + hospitalId);
        }
    }

    /**
     * What the clinic's ticket machine does on a real server: the child takes a vaccination number in
     * the hospital's queue, numbered in the order taken there that day. Only a test calls this;
     * returns the number.
     */
    public String queueTicketTaken(long hospitalId, long childId) {
        synchronized (store) {
            List<Long> queue = queues.computeIfAbsent(queueToday(hospitalId), k -> new ArrayList<>());
            queue.add(childId);
            String ticket = String.format(Locale.ROOT, "%03d", queue.size());
            store.log("child " + childId + " took ticket " + ticket + " at hospital " + hospitalId);
            return ticket;
        }
    }

    /** Publishes an announcement of a hospital. Returns its id. */
    public long announce(long hospitalId, String title, String content) {
        synchronized (store) {
            JsonObject h = hospitals.get(hospitalId);
            JsonObject a = new JsonObject();
            a.addProperty("id", nextAnnouncementId++);
            a.addProperty("hospitalId", hospitalId);
            a.addProperty("hospitalName", h == null ? null : text(h, "name"));
            a.addProperty("regionId", h == null || !h.has("regionId") ? 0 : h.get("regionId").getAsLong());
            a.addProperty("title", title);
            a.addProperty("content", content);
            a.addProperty("updateTime", now());
            announcements.computeIfAbsent(hospitalId, k -> new ArrayList<>()).add(0, a);
            return a.get("id").getAsLong();
        }
    }

    /** The hospital (its stored JSON), or null. */
    JsonObject hospital(long id) {
        synchronized (store) {
            return hospitals.get(id);
        }
    }

    /** The hospital with this code, or null. */
    JsonObject hospitalByCode(String code) {
        synchronized (store) {
            for (JsonObject h : hospitals.values()) {
                if (h.get("code").getAsString().equals(code)) {
                    return h;
                }
            }
            return null;
        }
    }

    // ---- hospitals

    /** HospitalApi.getHospitalDetail -> Hospital. */
    Object detail(Call c) throws ApiError {
        synchronized (store) {
            return find(c, "id").deepCopy();
        }
    }

    /** HospitalApi.searchHospitals -> [Hospital]: by name part, code, region; nearest first when lat/lng come. */
    Object list(Call c) throws ApiError {
        synchronized (store) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : hospitals.values()) {
                if (matches(c, h)) {
                    found.add(h);
                }
            }
            return page(nearestFirst(c, found), c, "page");
        }
    }

    /** VaccineConsentApi.queryHospitals -> [Hospital]: the region's hospitals that take signed consents (opInfoConsent). */
    Object consentHospitals(Call c) throws ApiError {
        synchronized (store) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : hospitals.values()) {
                if (matches(c, h) && h.has("setting") && h.getAsJsonObject("setting").has("opInfoConsent")
                        && h.getAsJsonObject("setting").get("opInfoConsent").getAsInt() == 1) {
                    found.add(h);
                }
            }
            return page(found, c, "page");
        }
    }

    /** HospitalApi.getHospitalsByChildId -> [Hospital]: the hospitals where the user's child has had appointments. */
    Object visitedHospitals(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c);
            Map<Long, JsonObject> found = new LinkedHashMap<>();
            for (JsonObject a : appointments.appointmentsOfChild(childId)) {
                JsonObject h = hospitals.get(a.get("hospitalId").getAsLong());
                if (h != null) {
                    found.put(a.get("hospitalId").getAsLong(), h.deepCopy());
                }
            }
            return new ArrayList<>(found.values());
        }
    }

    /** AdvertisementApi.getHospitalAppointmentConfig -> DBHospitalAppointmentConfig: the hospital's, else what its isAppointment implies. */
    Object appointmentConfig(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonObject config = h.has("appointmentConfig") ? h.getAsJsonObject("appointmentConfig").deepCopy() : new JsonObject();
            config.add("hospitalId", h.get("id"));
            if (!config.has("vchildAppointmentConfig")) {
                config.addProperty("vchildAppointmentConfig", h.has("isAppointment") && h.get("isAppointment").getAsInt() == 1);
            }
            return config;
        }
    }

    /**
     * AppointmentApi.getChildAppointmentCount -> ResultChildAppointmentCount: the child's bookings at the
     * hospital that were not cancelled, and the bookings its appointmentConfig allows a child not yet
     * synchronized (limitAppointmentCount, else TEMPORARY_BOOKINGS).
     */
    Object childAppointmentCount(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c);
            JsonObject h = find(c, "hospitalId");
            int count = 0;
            for (JsonObject a : appointments.appointmentsOfChild(childId)) {
                count += a.get("hospitalId").getAsLong() == h.get("id").getAsLong() && AppointmentEndpoints.booked(a) ? 1 : 0;
            }
            JsonObject config = h.has("appointmentConfig") ? h.getAsJsonObject("appointmentConfig") : new JsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("appointmentCount", count);
            out.addProperty("limitAppointmentCount", config.has("limitAppointmentCount") ? config.get("limitAppointmentCount").getAsInt() : TEMPORARY_BOOKINGS);
            return out;
        }
    }

    /**
     * AppointmentApi.fetchAppointmentNotice -> ResultAppointmentNotice {hospitalCode, title, content,
     * agreeOption, rejectOption}: the notice a hospital (its "appointmentNotice") shows before booking;
     * null when it has none.
     */
    Object appointmentNotice(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            if (!h.has("appointmentNotice")) {
                return null;
            }
            JsonObject notice = h.getAsJsonObject("appointmentNotice").deepCopy();
            notice.add("hospitalCode", h.get("id"));
            return notice;
        }
    }

    /** AdvertisementApi.getHospitalServiceList -> [DBHospitalService]: the hospital's services. */
    Object serviceList(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonArray out = new JsonArray();
            if (h.has("services")) {
                for (JsonElement e : h.getAsJsonArray("services")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.add("hospitalId", h.get("id"));
                    out.add(s);
                }
            }
            return out;
        }
    }

    /**
     * HospitalApi.getAppFunctionIcons (HospitalCache.queryServices) -> [DBHospitalService]: the
     * hospital's services, each with the hospitalId and childId asked; none without a hospital.
     */
    Object functionIcons(Call c) throws ApiError {
        if (!c.has("hospitalId")) {
            return new JsonArray();
        }
        JsonArray out = (JsonArray) serviceList(c);
        for (JsonElement e : out) {
            e.getAsJsonObject().addProperty("childId", c.number("childId"));
        }
        return out;
    }

    /**
     * HospitalApi.getFunctionIconConfig -> ResultHospitalOnlineNumberConfig {icon, title, linkUrl}:
     * the hospital's first service whose type is funcType; null when it has none.
     */
    Object functionIcon(Call c) throws ApiError {
        Long funcType = c.number("funcType");
        for (JsonElement e : (JsonArray) serviceList(c)) {
            JsonObject s = e.getAsJsonObject();
            if (funcType != null && s.has("type") && s.get("type").getAsLong() == funcType) {
                JsonObject out = new JsonObject();
                out.addProperty("icon", text(s, "icon"));
                out.addProperty("title", text(s, "title"));
                out.addProperty("linkUrl", text(s, "linkUrl"));
                return out;
            }
        }
        return null;
    }

    /** TicketApi.fetchChildCardIcon -> ChildCardIconVo {title, iconUrl, linkUrl}: the hospital's first service; null when it has none. */
    Object childCardIcon(Call c) throws ApiError {
        JsonArray services = (JsonArray) serviceList(c);
        if (services.size() == 0) {
            return null;
        }
        JsonObject s = services.get(0).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("title", text(s, "title"));
        out.addProperty("iconUrl", text(s, "icon"));
        out.addProperty("linkUrl", text(s, "linkUrl"));
        return out;
    }

    /**
     * AppointmentApi.getDefaultNotice -> ResultAppointmentDefaultNotice {hospitalNotice,
     * breachNotice}: the content of the hospital's appointment notice and its breachNotice.
     */
    Object defaultNotice(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonObject out = new JsonObject();
            out.addProperty("hospitalNotice", h.has("appointmentNotice") ? text(h.getAsJsonObject("appointmentNotice"), "content") : null);
            out.addProperty("breachNotice", text(h, "breachNotice"));
            return out;
        }
    }

    /**
     * VccInsuranceApi.getVccInsuranceInfo -> AppointmentInsuranceInfo {insuranceInfo, orderInfo}: the
     * insurance the appointment's hospital offers (its "insuranceInfo"); no insurance can be bought
     * here, so there is no orderInfo.
     */
    Object insuranceInfo(Call c) throws ApiError {
        c.user();
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonObject out = new JsonObject();
            out.add("insuranceInfo", h.has("insuranceInfo") ? h.getAsJsonObject("insuranceInfo").deepCopy() : null);
            out.add("orderInfo", null);
            return out;
        }
    }

    /** HospitalApi.getSpecialVaccineServiceDays -> ResultHospitalSpecialVaccineServiceDay {hospitalId, vaccDays}. */
    Object serviceDays(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonObject data = new JsonObject();
            data.add("hospitalId", h.get("id"));
            data.add("vaccDays", h.has("vaccDays") ? h.get("vaccDays").deepCopy() : new JsonArray());
            return data;
        }
    }

    /**
     * HospitalApi.queryAppointmentTicket -> ResultHospitalWaitInfo {wait, generalInfo {amRemain, pmRemain}}:
     * wait is the number booked that day; each half day has the hospital's halfDayQuota less what is booked in it.
     */
    Object ticketQuery(Call c) throws ApiError {
        c.user();
        String date = c.required("planDate");
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            int quota = h.has("halfDayQuota") ? h.get("halfDayQuota").getAsInt() : 0;
            List<JsonObject> booked = appointments.bookedAt(h.get("id").getAsLong(), date.length() >= 10 ? date.substring(0, 10) : date);
            int am = 0;
            for (JsonObject a : booked) {
                if (a.get("hh").getAsInt() >= 0 && a.get("hh").getAsInt() <= 23) {
                    am++;
                }
            }
            JsonObject remain = new JsonObject();
            remain.addProperty("amRemain", String.valueOf(Math.max(0, quota - am)));
            remain.addProperty("pmRemain", String.valueOf(Math.max(0, quota - (booked.size() - am))));
            JsonObject data = new JsonObject();
            data.addProperty("wait", booked.size());
            data.add("generalInfo", remain);
            return data;
        }
    }

    /** AppointmentApi.searchAppointmentHospitals -> [AppointmentSearchHospital]: the hospitals taking appointments, by name part. */
    Object appointmentHospitals(Call c) throws ApiError {
        String keyword = c.string("keyword");
        synchronized (store) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : hospitals.values()) {
                if (takesAppointments(h) && (keyword == null || keyword.isEmpty() || String.valueOf(text(h, "name")).contains(keyword))) {
                    found.add(h);
                }
            }
            return page(found, c, "pageIndex");
        }
    }

    /**
     * AppointmentApi.getAppointmentDateList -> ResultAppointmentDate {hospitalAvailableDayHours: [AppointmentDate
     * {date, refstr, availableHours: one '1' (free) or '0' per slot, appointmentFlag: all slots full}], refreshable}.
     */
    Object appointmentDates(Call c) throws ApiError {
        c.user();
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            if (!takesAppointments(h)) {
                throw new ApiError(NOT_OPEN, "该门诊暂未开放预约");
            }
            JsonArray days = new JsonArray();
            java.util.Calendar day = java.util.Calendar.getInstance();
            for (int i = 0; i < BOOKING_DAYS; i++) {
                day.add(java.util.Calendar.DAY_OF_MONTH, 1);
                String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
                StringBuilder hours = new StringBuilder();
                for (JsonElement slot : slots(h, date)) {
                    hours.append(slot.getAsJsonObject().get("num").getAsInt() > 0 ? '1' : '0');
                }
                JsonObject d = new JsonObject();
                d.addProperty("date", date);
                d.addProperty("refstr", date);
                d.addProperty("availableHours", hours.toString());
                d.addProperty("appointmentFlag", hours.indexOf("1") < 0);
                days.add(d);
            }
            JsonObject data = new JsonObject();
            data.add("hospitalAvailableDayHours", days);
            data.addProperty("refreshable", false);
            return data;
        }
    }

    /** AppointmentApi.getAppointmentTimeList -> ResultAppointmentTimeList {date, details: [AppointmentTime {hh, startTime, endTime, num; the older cap, curr, odd}]}. */
    Object appointmentTimes(Call c) throws ApiError {
        c.user();
        String date = c.required("date");
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonObject data = new JsonObject();
            data.addProperty("date", date);
            data.addProperty("refreshable", false);
            data.add("details", takesAppointments(h) ? slots(h, date) : new JsonArray());
            return data;
        }
    }

    /** VaccineOrderApi.checkVccExists: whether the hospital (by code) sells vaccines and has one in stock -> Void, else refused. */
    Object sellsVaccines(Call c) throws ApiError {
        String code = c.required("hospitalCode");
        synchronized (store) {
            for (JsonObject h : hospitals.values()) {
                if (code.equals(text(h, "code")) && h.has("setting") && int0(h.getAsJsonObject("setting"), "isPayment") == 1) {
                    for (JsonObject row : stockOf(h.get("id").getAsLong())) {
                        if (int0(row, "stock") > 0) {
                            return null;
                        }
                    }
                }
            }
            throw new ApiError(Codes.BAD_PARAMETER, "该门诊暂无可购买的疫苗");
        }
    }

    /**
     * VaccineOrderApi.listVaccineInfo (the vaccine shop; vaccineCode: the child's paid vaccine ids
     * joined by "#") -> ResultVaccineForBuy {includeVaccs, exclusiveVaccs: [DBVaccine]}: the vaccines
     * the hospital (by code) sells and has in stock, those asked for first; none where it sells none.
     */
    Object vaccinesForSale(Call c) throws ApiError {
        String code = c.required("hospitalCode");
        List<String> asked = java.util.Arrays.asList(String.valueOf(c.string("vaccineCode")).split("#"));
        synchronized (store) {
            JsonObject h = hospitalByCode(code);
            if (h == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "门诊不存在");
            }
            JsonArray include = new JsonArray();
            JsonArray exclusive = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject r : forSale(h)) {
                String vccId = r.get("vccId").getAsString();
                if (!seen.contains(vccId)) {
                    seen.add(vccId);
                    JsonObject v = new JsonObject();
                    v.addProperty("vccId", vccId);
                    v.add("vccName", r.get("vccName"));
                    v.add("clsId", r.get("clsId"));
                    v.add("clsType", r.get("clsType"));
                    v.add("feeType", r.get("feeType"));
                    (asked.contains(vccId) ? include : exclusive).add(v);
                }
            }
            JsonObject data = new JsonObject();
            data.add("includeVaccs", include);
            data.add("exclusiveVaccs", exclusive);
            return data;
        }
    }

    /**
     * VaccineOrderApi.listManufacturers -> [ResultVaccineManufactInfo {manufactName, specifications,
     * manufactCode (the maker as the stock names it), vccPrice}]: the makers whose vaccine the hospital
     * sells and has in stock; null when it sells none of it.
     */
    Object makersForSale(Call c) throws ApiError {
        String code = c.required("hospitalCode");
        String vccId = c.required("vaccineCode");
        synchronized (store) {
            JsonObject h = hospitalByCode(code);
            if (h == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "门诊不存在");
            }
            JsonArray makers = new JsonArray();
            for (JsonObject r : forSale(h)) {
                if (r.get("vccId").getAsString().equals(vccId)) {
                    JsonObject m = new JsonObject();
                    m.add("manufactName", r.get("manufacturerName"));
                    m.add("specifications", r.get("specification"));
                    m.add("manufactCode", r.get("manufacturerName"));
                    m.add("vccPrice", r.get("vccPrice"));
                    makers.add(m);
                }
            }
            return makers.size() == 0 ? null : makers;
        }
    }

    /** The stock rows the hospital sells (setting.isPayment 1, priced with sell(...)) and has some of. */
    private List<JsonObject> forSale(JsonObject h) {
        List<JsonObject> out = new ArrayList<>();
        if (h.has("setting") && int0(h.getAsJsonObject("setting"), "isPayment") == 1) {
            for (JsonObject r : stockOf(h.get("id").getAsLong())) {
                if (r.has("vccPrice") && int0(r, "stock") > 0) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /**
     * AppointmentApi.fetchAppointmentVaccineList (the booking's vaccine step; vccIds: the child's
     * plan) -> ResultAppointmentVaccineList {planVccList: [AppointmentOptionalVaccine], vaccineList:
     * [ClassVaccine]}: the plan's vaccines the hospital has in stock, recommended, and the hospital's
     * whole stock by class.
     */
    Object appointmentVaccines(Call c) throws ApiError {
        ownChild(c);
        List<String> plan = strings(c.params.get("vccIds"));
        synchronized (store) {
            long id = find(c, "hospitalId").get("id").getAsLong();
            JsonArray planned = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject r : stockOf(id)) {
                String vccId = r.get("vccId").getAsString();
                if (plan.contains(vccId) && int0(r, "stock") > 0 && !seen.contains(vccId)) {
                    seen.add(vccId);
                    JsonObject v = r.deepCopy();
                    v.addProperty("recommend", true);
                    planned.add(v);
                }
            }
            JsonObject data = new JsonObject();
            data.add("planVccList", planned);
            data.add("vaccineList", classesOf(id));
            return data;
        }
    }

    /**
     * AppointmentApi.fetchVaccineGuide (the vaccines chosen for the child: vaccList [DBAppointmentVaccine])
     * -> [AppointmentVaccineGuide {vaccineTips}]: a tip for each chosen vaccine the hospital is short
     * of or has none of; none when all are in stock.
     */
    Object vaccineGuide(Call c) throws ApiError {
        ownChild(c);
        synchronized (store) {
            long id = find(c, "hospitalId").get("id").getAsLong();
            JsonArray guides = new JsonArray();
            JsonElement chosen = c.params.get("vaccList");
            for (JsonElement e : chosen != null && chosen.isJsonArray() ? chosen.getAsJsonArray() : new JsonArray()) {
                int status = statusOf(id, text(e.getAsJsonObject(), "vaccCode"));
                if (status != 1) {
                    JsonObject g = new JsonObject();
                    g.addProperty("vaccineTips", stockNote(text(e.getAsJsonObject(), "vaccName"), status));
                    guides.add(g);
                }
            }
            return guides;
        }
    }

    /**
     * AppointmentApi.getAppointmentVaccineState (the date step's chosen vaccines: vaccList
     * [SimplestVaccineInfo {vccId, vccName}]) -> ResultAppointmentVaccineListState {vacciceInfoList:
     * [AppointmentOptionalVaccine {vccId, vccName, status}], vccDesc}: each vaccine's stock at the
     * hospital (status 1 in stock, 2 short, 3 none, the best of its makers') and a note on those not
     * in stock; no note when all are.
     */
    Object vaccineState(Call c) throws ApiError {
        c.user();
        Long hospitalId = c.number("hospitalId");
        if (hospitalId == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 hospitalId");
        }
        JsonArray states = new JsonArray();
        List<String> notes = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : c.params.has("vaccList") && c.params.get("vaccList").isJsonArray() ? c.params.getAsJsonArray("vaccList") : new JsonArray()) {
                String vccId = text(e.getAsJsonObject(), "vccId");
                String vccName = text(e.getAsJsonObject(), "vccName");
                int status = vccId == null ? 3 : statusOf(hospitalId, vccId);
                JsonObject state = new JsonObject();
                state.addProperty("vccId", vccId);
                state.addProperty("vccName", vccName);
                state.addProperty("status", status);
                states.add(state);
                if (status != 1) {
                    notes.add(stockNote(vccName, status));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("vacciceInfoList", states);
        data.addProperty("vccDesc", notes.isEmpty() ? null : String.join("\n", notes));
        return data;
    }

    /** The note on a chosen vaccine the hospital is short of (status 2) or has none of (3). */
    private static String stockNote(String vccName, int status) {
        return vccName + (status == 2 ? "：门诊库存紧张，以接种当天的库存为准" : "：门诊暂无库存，请到苗后再预约接种");
    }

    /**
     * AppointmentApi.fetchFreeVaccineInsurance -> FreeVccInsurancesInfo {freeVccInsurances: [{vccId,
     * explantion}]}: the insurance the hospital offers ("insuranceInfo") covers the free vaccines asked
     * for (vccIds) that it stocks; none without insurance.
     */
    Object freeVaccineInsurance(Call c) throws ApiError {
        List<String> asked = strings(c.params.get("vccIds"));
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonArray covered = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject r : h.has("insuranceInfo") ? stockOf(h.get("id").getAsLong()) : new ArrayList<JsonObject>()) {
                String vccId = r.get("vccId").getAsString();
                if (asked.contains(vccId) && r.get("clsType").getAsInt() == 1 && !seen.contains(vccId)) {
                    seen.add(vccId);
                    JsonObject i = new JsonObject();
                    i.addProperty("vccId", vccId);
                    i.addProperty("explantion", text(h.getAsJsonObject("insuranceInfo"), "title"));
                    covered.add(i);
                }
            }
            JsonObject data = new JsonObject();
            data.add("freeVccInsurances", covered);
            return data;
        }
    }

    /**
     * LuckDrawApi.fetchHospitalConfig -> AppointmentLuckDraw {activityFlag, activityUrl, hospitalId}:
     * whether the hospital runs a lottery (its "activityUrl") and its page.
     */
    Object luckDraw(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonObject data = new JsonObject();
            data.addProperty("activityFlag", h.has("activityUrl"));
            data.addProperty("activityUrl", text(h, "activityUrl"));
            data.add("hospitalId", h.get("id"));
            return data;
        }
    }

    /** The day's slots: each has what is left of its half day's quota. */
    private JsonArray slots(JsonObject h, String date) {
        int quota = h.has("halfDayQuota") ? h.get("halfDayQuota").getAsInt() : 0;
        int am = 0;
        int pm = 0;
        for (JsonObject a : appointments.bookedAt(h.get("id").getAsLong(), date)) {
            if (a.get("hh").getAsInt() <= 23) {
                am++;
            } else {
                pm++;
            }
        }
        JsonArray out = new JsonArray();
        for (int hh : SLOTS) {
            JsonObject t = new JsonObject();
            t.addProperty("hh", hh);
            t.addProperty("startTime", String.format(Locale.ROOT, "%02d:%02d", hh / 2, hh % 2 * 30));
            t.addProperty("endTime", String.format(Locale.ROOT, "%02d:%02d", (hh + 1) / 2, (hh + 1) % 2 * 30));
            t.addProperty("num", Math.max(0, quota - (hh <= 23 ? am : pm)));
            // the older AppointmentTimeResponse's names: the half day's quota, its bookings, what is left
            t.addProperty("cap", quota);
            t.addProperty("curr", hh <= 23 ? am : pm);
            t.add("odd", t.get("num"));
            out.add(t);
        }
        return out;
    }

    /** The name of the hospital with the code, or null. */
    String nameOf(String code) {
        for (JsonObject h : hospitals.values()) {
            if (code != null && code.equals(text(h, "code"))) {
                return text(h, "name");
            }
        }
        return null;
    }

    /** Whether a booking at the hospital's slot hh on date fits: unknown hospitals and slots are not checked. */
    boolean hasSlot(long hospitalId, String date, int hh) {
        JsonObject h = hospitals.get(hospitalId);
        if (h == null || !takesAppointments(h)) {
            return true;
        }
        for (JsonElement slot : slots(h, date.length() >= 10 ? date.substring(0, 10) : date)) {
            if (slot.getAsJsonObject().get("hh").getAsInt() == hh) {
                return slot.getAsJsonObject().get("num").getAsInt() > 0;
            }
        }
        return true;
    }

    private static boolean takesAppointments(JsonObject h) {
        return h.has("setting") && int0(h.getAsJsonObject("setting"), "isAppoint") == 1;
    }

    /** GetAppointmentDateListResponse.isNotOpenAppointment. */
    static final String NOT_OPEN = "00400070002";

    // ---- evaluations

    /** HospitalApi.getEvaluationIndex -> ResultHospitalAppraise {score}: the mean of the evaluations posted about the hospital. */
    Object evaluationIndex(Call c) throws ApiError {
        synchronized (store) {
            long id = find(c, "hospitalId").get("id").getAsLong();
            float sum = 0;
            int n = 0;
            for (JsonObject e : evaluations.values()) {
                if (e.get("hospitalId").getAsLong() == id) {
                    sum += e.get("totalScore").getAsFloat();
                    n++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("score", n == 0 ? 0 : sum / n);
            return data;
        }
    }

    /**
     * HospitalApi.getEvaluationStatus -> ResultHospitalIsEvaluate: the child's last visit (appointment) at the
     * hospital, whether it is evaluated (0 no visit, 1 to evaluate, 2 done) or past EVALUATION_DAYS, and the items.
     */
    Object isEvaluated(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c);
            JsonObject h = find(c, "hospitalId");
            JsonObject visit = lastVisit(childId, h.get("id").getAsLong());
            JsonObject data = new JsonObject();
            data.addProperty("childId", childId);
            data.add("hospitalId", h.get("id"));
            data.addProperty("childName", childName(c, childId));
            JsonArray items = new JsonArray();
            for (int i = 0; i < ITEMS.length; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("id", i + 1);
                item.addProperty("name", ITEMS[i]);
                JsonArray details = new JsonArray();
                for (int s = 0; s < STARS.length; s++) {
                    JsonObject d = new JsonObject();
                    d.addProperty("star", s + 1);
                    d.addProperty("description", STARS[s]);
                    details.add(d);
                }
                item.add("details", details);
                items.add(item);
            }
            data.add("items", items);
            if (visit == null) {
                data.addProperty("isEvaluated", EVALUATION_NONE);
                data.addProperty("isExpired", 0);
                data.add("inoculation", new JsonArray());
                return data;
            }
            String date = visit.get("date").getAsString().substring(0, 10);
            data.addProperty("inoculateTime", date);
            data.addProperty("isEvaluated", evaluations.containsKey(childId + ":" + h.get("id").getAsLong()) ? EVALUATION_DONE : EVALUATION_OPEN);
            data.addProperty("isExpired", daysSince(date) > EVALUATION_DAYS ? 1 : 0);
            data.add("inoculation", vaccines(visit));
            return data;
        }
    }

    /** HospitalApi.submitEvaluation: the user's evaluation of the child's visit, once, within EVALUATION_DAYS -> Boolean. */
    Object evaluate(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c);
            JsonObject h = find(c, "hospitalId");
            long hospitalId = h.get("id").getAsLong();
            JsonObject visit = lastVisit(childId, hospitalId);
            if (visit == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "宝宝未在该门诊接种");
            }
            if (evaluations.containsKey(childId + ":" + hospitalId)) {
                throw new ApiError(Codes.BAD_PARAMETER, "已评价");
            }
            if (daysSince(visit.get("date").getAsString().substring(0, 10)) > EVALUATION_DAYS) {
                throw new ApiError(Codes.BAD_PARAMETER, "评价已过期");
            }
            JsonElement items = c.params.get("evaluation");
            if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
                throw new ApiError(Codes.BAD_PARAMETER, "请评分");
            }
            float sum = 0;
            for (JsonElement e : items.getAsJsonArray()) {
                float score = e.getAsJsonObject().get("score").getAsFloat();
                if (score < 0 || score > STARS.length) {
                    throw new ApiError(Codes.BAD_PARAMETER, "评分错误");
                }
                sum += score;
            }
            JsonObject e = new JsonObject();
            e.addProperty("childId", childId);
            e.addProperty("hospitalId", hospitalId);
            e.addProperty("childName", childName(c, childId));
            e.addProperty("inoculateTime", c.has("inoculateTime") ? c.string("inoculateTime") : visit.get("date").getAsString().substring(0, 10));
            e.addProperty("totalScore", sum / items.getAsJsonArray().size());
            e.add("evaluation", items.deepCopy());
            JsonElement inoculation = c.params.get("inoculation");
            e.add("inoculation", inoculation != null && inoculation.isJsonArray() ? inoculation.deepCopy() : vaccines(visit));
            evaluations.put(childId + ":" + hospitalId, e);
            store.log("hospital " + hospitalId + " evaluated for child " + childId);
            return true;
        }
    }

    /** HospitalApi.getEvaluationDetail -> ResultHospitalEvaluate: the evaluation posted, or null when there is none. */
    Object evaluationDetail(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c);
            JsonObject e = evaluations.get(childId + ":" + find(c, "hospitalId").get("id").getAsLong());
            return e == null ? null : e.deepCopy();
        }
    }

    // ---- inventory

    /** HospitalApi.getHospitalInventory -> ResultHospitalInventory {clsVccs:[ClassVaccine], vccs:[{vccId, vccName, status}], updateTime, hospitalName}. */
    Object inventory(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            long id = h.get("id").getAsLong();
            // the same vaccines in one list (VaccineStoreDetailActivity): one per vaccine, its best status of any maker
            Map<String, JsonObject> vaccines = new LinkedHashMap<>();
            for (JsonObject r : stockOf(id)) {
                JsonObject v = vaccines.get(r.get("vccId").getAsString());
                if (v == null || r.get("status").getAsInt() < v.get("status").getAsInt()) {
                    vaccines.put(r.get("vccId").getAsString(), brief(r.get("vccId").getAsString(), r.get("vccName").getAsString(), r.get("status").getAsInt()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("clsVccs", classesOf(id));
            JsonArray vccs = new JsonArray();
            vaccines.values().forEach(vccs::add);
            data.add("vccs", vccs);
            data.add("hospitalName", h.get("name"));
            data.addProperty("updateTime", stockUpdated.get(id));
            return data;
        }
    }

    /**
     * AppointmentApi.getHospitalInventory -> ResultHospitalInventoryV2 {hospitalName, vccs, vccPlans}: the stocked
     * vaccines, and the programme's vaccines (ChildEndpoints.SCHEDULE) with their status here (3: none).
     */
    Object inventoryV2(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            List<JsonObject> rows = stockOf(h.get("id").getAsLong());
            JsonArray vccs = new JsonArray();
            for (JsonObject r : rows) {
                vccs.add(brief(r.get("vccId").getAsString(), r.get("vccName").getAsString(), r.get("status").getAsInt()));
            }
            JsonArray plans = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (ChildEndpoints.Dose d : ChildEndpoints.SCHEDULE) {
                if (!seen.contains(d.vccId)) {
                    seen.add(d.vccId);
                    int status = 3;
                    for (JsonObject r : rows) {
                        if (r.get("vccId").getAsString().equals(d.vccId)) {
                            status = Math.min(status, r.get("status").getAsInt());
                        }
                    }
                    plans.add(brief(d.vccId, d.vccName, status));
                }
            }
            JsonObject data = new JsonObject();
            data.add("hospitalName", h.get("name"));
            data.add("vccs", vccs);
            data.add("vccPlans", plans);
            return data;
        }
    }

    /** HospitalApi.getVaccineInventory -> ResultVaccineInventory {updateTime, isVccInventory, vaccineList}: the stock of the vaccines asked (all when none). */
    Object vaccineInventory(Call c) throws ApiError {
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            List<String> ids = new ArrayList<>();
            JsonElement asked = c.params.get("vaccList");
            if (asked != null && asked.isJsonArray()) {
                for (JsonElement e : asked.getAsJsonArray()) {
                    ids.add(e.getAsJsonObject().get("vccId").getAsString());
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject r : stockOf(h.get("id").getAsLong())) {
                if (ids.isEmpty() || ids.contains(r.get("vccId").getAsString())) {
                    list.add(r.deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("updateTime", stockUpdated.get(h.get("id").getAsLong()));
            data.addProperty("isVccInventory", int0(h, "isVccInventory"));
            data.add("vaccineList", list);
            return data;
        }
    }

    /** HospitalApi.getVaccineClsInventory -> ResultVaccineClsInventory: the stock of one vaccine class at the hospital. */
    Object classInventory(Call c) throws ApiError {
        String clsId = c.required("clsId");
        synchronized (store) {
            JsonObject h = find(c, "hospitalId");
            JsonArray list = new JsonArray();
            String clsName = null;
            for (JsonObject r : stockOf(h.get("id").getAsLong())) {
                if (r.get("clsId").getAsString().equals(clsId)) {
                    clsName = r.get("clsName").getAsString();
                    list.add(r.deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("clsName", clsName);
            data.addProperty("isVccInventory", int0(h, "isVccInventory"));
            data.addProperty("vccUpdateTime", stockUpdated.get(h.get("id").getAsLong()));
            data.add("vacciceList", list);
            data.addProperty("isAppointment", int0(h, "isAppointment"));
            return data;
        }
    }

    /** HospitalApi.getInventoryHospitalsPage -> ResultInventoryHospital {hospitalInventoryList}: the region's hospitals with the class in stock, nearest first. */
    Object stockedHospitals(Call c) throws ApiError {
        String clsId = c.required("clsId");
        synchronized (store) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject h : hospitals.values()) {
                if (!matches(c, h)) {
                    continue;
                }
                for (JsonObject r : stockOf(h.get("id").getAsLong())) {
                    if (r.get("clsId").getAsString().equals(clsId) && r.get("stock").getAsInt() > 0) {
                        found.add(h);
                        break;
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : page(nearestFirst(c, found), c, "pageNum")) {
                JsonObject h = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("hospitalId", h.get("id"));
                o.add("hospitalName", h.get("name"));
                o.addProperty("lat", dbl(h, "lat"));
                o.addProperty("lng", dbl(h, "lng"));
                o.addProperty("isAppointment", int0(h, "isAppointment"));
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("hospitalInventoryList", list);
            return data;
        }
    }

    // ---- announcements

    /** HospitalApi.getNewestAnnouncement / AdvertisementApi.getHospitalAnnouncement -> HospitalAnnouncement, or null when none. */
    Object newestAnnouncement(Call c) throws ApiError {
        synchronized (store) {
            List<JsonObject> list = announcements.get(find(c, "hospitalId").get("id").getAsLong());
            return list == null || list.isEmpty() ? null : list.get(0).deepCopy();
        }
    }

    /** HospitalApi.getAnnouncementPage -> [HospitalAnnouncement], newest first. */
    Object announcementPage(Call c) throws ApiError {
        synchronized (store) {
            List<JsonObject> list = announcements.get(find(c, "hospitalId").get("id").getAsLong());
            return page(list == null ? new ArrayList<>() : list, c, "page");
        }
    }

    // ---- helpers

    private JsonObject find(Call c, String key) throws ApiError {
        Long id = c.number(key);
        JsonObject h = id == null ? null : hospitals.get(id);
        if (h == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "门诊不存在");
        }
        return h;
    }

    private List<JsonObject> stockOf(long hospitalId) {
        return stock.getOrDefault(hospitalId, new ArrayList<>());
    }

    /** The hospital's stock by class: [ClassVaccine {clsId, clsName, vccs: [VaccineInventory]}]. */
    private JsonArray classesOf(long hospitalId) {
        Map<String, JsonObject> classes = new LinkedHashMap<>();
        for (JsonObject r : stockOf(hospitalId)) {
            JsonObject cls = classes.computeIfAbsent(r.get("clsId").getAsString(), k -> {
                JsonObject o = new JsonObject();
                o.add("clsId", r.get("clsId"));
                o.add("clsName", r.get("clsName"));
                o.add("vccs", new JsonArray());
                return o;
            });
            cls.getAsJsonArray("vccs").add(r.deepCopy());
        }
        JsonArray list = new JsonArray();
        classes.values().forEach(list::add);
        return list;
    }

    /** The best status (1 in stock, 2 short, 3 none) of the vaccine at the hospital, of any maker. */
    private int statusOf(long hospitalId, String vccId) {
        int status = 3;
        for (JsonObject r : stockOf(hospitalId)) {
            if (r.get("vccId").getAsString().equals(vccId)) {
                status = Math.min(status, r.get("status").getAsInt());
            }
        }
        return status;
    }

    /** A list parameter of strings (absent: empty). */
    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        }
        return out;
    }

    /** The user's own child named by "childId". */
    private static long ownChild(Call c) throws ApiError {
        Store.User user = c.user();
        Long id = c.number("childId");
        for (JsonElement e : user.children) {
            if (id != null && e.getAsJsonObject().get("id").getAsLong() == id) {
                return id;
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "宝宝不存在");
    }

    private static String childName(Call c, long childId) throws ApiError {
        for (JsonElement e : c.user().children) {
            if (e.getAsJsonObject().get("id").getAsLong() == childId) {
                return text(e.getAsJsonObject(), "name");
            }
        }
        return null;
    }

    /** The child's latest appointment at the hospital (booked, or its ticket taken) whose day has come, or null. */
    private JsonObject lastVisit(long childId, long hospitalId) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        JsonObject last = null;
        for (JsonObject a : appointments.appointmentsOfChild(childId)) {
            if (a.get("hospitalId").getAsLong() == hospitalId && AppointmentEndpoints.booked(a)
                    && a.get("date").getAsString().substring(0, 10).compareTo(today) <= 0) {
                last = a;
            }
        }
        return last;
    }

    /** The vaccines of an appointment (its vaccList: DBAppointmentVaccine {vaccCode, vaccName}) as SimplestVaccineInfo {vccId, vccName}. */
    private static JsonArray vaccines(JsonObject appointment) {
        JsonArray out = new JsonArray();
        for (JsonElement e : appointment.getAsJsonArray("vaccList")) {
            if (e.isJsonObject()) {
                JsonObject v = new JsonObject();
                v.add("vccId", e.getAsJsonObject().get("vaccCode"));
                v.add("vccName", e.getAsJsonObject().get("vaccName"));
                out.add(v);
            }
        }
        return out;
    }

    private static boolean matches(Call c, JsonObject h) throws ApiError {
        String name = c.string("name");
        String code = c.string("code");
        Long regionId = c.number("regionId");
        return (name == null || name.isEmpty() || String.valueOf(text(h, "name")).contains(name))
                && (code == null || code.isEmpty() || code.equals(text(h, "code")))
                && (regionId == null || regionId == 0 || (h.has("regionId") && h.get("regionId").getAsLong() == regionId));
    }

    private static List<JsonObject> nearestFirst(Call c, List<JsonObject> list) throws ApiError {
        if (!c.has("lat") || !c.has("lng")) {
            return list;
        }
        double lat = Double.parseDouble(c.string("lat"));
        double lng = Double.parseDouble(c.string("lng"));
        List<JsonObject> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        return sorted;
    }

    private static double distance(JsonObject h, double lat, double lng) {
        double dLat = dbl(h, "lat") - lat;
        double dLng = (dbl(h, "lng") - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    /** One page (numbered from 1 under pageKey, pageSize per page; all when no page is asked). */
    private static JsonArray page(List<JsonObject> list, Call c, String pageKey) throws ApiError {
        int page = c.has(pageKey) ? c.number(pageKey).intValue() : 1;
        int size = c.has("pageSize") ? c.number("pageSize").intValue() : list.size();
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < list.size() && i < from + size; i++) {
            out.add(list.get(i).deepCopy());
        }
        return out;
    }

    private static JsonObject brief(String vccId, String vccName, int status) {
        JsonObject v = new JsonObject();
        v.addProperty("vccId", vccId);
        v.addProperty("vccName", vccName);
        v.addProperty("status", status);
        return v;
    }

    private static long daysSince(String day) throws ApiError {
        try {
            return (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day).getTime()) / 86_400_000L;
        } catch (java.text.ParseException e) {
            throw new ApiError(Codes.BAD_PARAMETER, "日期格式错误 " + day);
        }
    }


    /** TicketApi.isQueueOpen -> Boolean: whether the hospital's queue is open (setting.isOpenQueue 1). */
    Object queueOpen(Call c) throws ApiError {
        synchronized (store) {
            return isQueueOpen(find(c, "hospitalId"));
        }
    }

    private static boolean isQueueOpen(JsonObject h) {
        return h.has("setting") && int0(h.getAsJsonObject("setting"), "isOpenQueue") == 1;
    }

    /** The key of the hospital's queue today in queues. */
    private static String queueToday(long hospitalId) {
        return hospitalId + ":" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * TicketApi.fetchTicket -> TicketVo {systemTime, vaccinationList, childProtectList}: while the
     * hospital's queue is open, the number the child took there today (queueTicketTaken), waiting
     * (numberStatus 1) behind the numbers taken before it; no number otherwise.
     */
    Object queueTicket(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c);
            JsonObject h = find(c, "hospitalId");
            List<Long> queue = queues.getOrDefault(queueToday(h.get("id").getAsLong()), new ArrayList<>());
            int ahead = queue.lastIndexOf(childId);
            JsonArray numbers = new JsonArray();
            if (ahead >= 0 && isQueueOpen(h)) {
                JsonObject number = new JsonObject();
                number.addProperty("numberStatus", "1");
                number.addProperty("ticketCode", String.format(Locale.ROOT, "%03d", ahead + 1));
                number.addProperty("ticketStateText", "等待叫号");
                number.addProperty("waitText", "前面还有" + ahead + "人");
                numbers.add(number);
            }
            JsonObject ticket = new JsonObject();
            ticket.addProperty("systemTime", String.valueOf(System.currentTimeMillis()));
            ticket.add("vaccinationList", numbers);
            ticket.add("childProtectList", new JsonArray());
            return ticket;
        }
    }

    private static int int0(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : Double.parseDouble(e.getAsString());
    }
}
