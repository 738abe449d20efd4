package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Child and vaccination calls of the app: com.evrodor.module.base.model.child.ChildApi (add,
 * detail, update, delete a child; next-vaccine plan set by the user) and
 * com.evrodor.module.base.model.inoculate.VaccineApi (the child's next inoculation plan, its
 * inoculation history, recording and changing inoculations).
 * A child is kept in the account's Store.User.children with DBChild's field names (so
 * child/findChildCombinInfoListByUser lists it); its inoculations are kept here per child. The
 * plan is worked out from the child's birthday and the national immunization schedule below,
 * less what is recorded; a plan that the user sets stands until its vaccines are recorded.
 */
public class ChildEndpoints {

    /** InoculateRecord.VaccineInfo.sourceType of a record the user entered (fromUseCustom); its time reads "yyyy-MM-dd HH:mm:ss" (VaccineRecordHolder). */
    static final int SOURCE_USER = 10;
    /** AbsPlan.dataSource: USR (set by the user) and SYC (worked out from the schedule). */
    static final int PLAN_USER = 1;
    static final int PLAN_SCHEDULE = 3;

    /** One dose of the schedule: vaccine, dose number, number of doses, age in months. */
    static class Dose {
        final String vccId;
        final String vccName;
        final String diseases;
        final int idx;
        final int idxNum;
        final int month;

        Dose(String vccId, String vccName, String diseases, int idx, int idxNum, int month) {
            this.vccId = vccId;
            this.vccName = vccName;
            this.diseases = diseases;
            this.idx = idx;
            this.idxNum = idxNum;
            this.month = month;
        }
    }

    /** The national immunization programme (free, clsType 1), in order of age. */
    static final List<Dose> SCHEDULE = new ArrayList<>();

    static {
        schedule("0101", "乙肝疫苗", "乙型病毒性肝炎", 0, 1, 6);
        schedule("0201", "卡介苗", "结核病", 0);
        schedule("0301", "脊灰疫苗", "脊髓灰质炎", 2, 3, 4, 48);
        schedule("0401", "百白破疫苗", "百日咳、白喉、破伤风", 3, 4, 5, 18);
        schedule("1601", "A群流脑多糖疫苗", "流行性脑脊髓膜炎", 6, 9);
        schedule("1201", "麻腮风疫苗", "麻疹、流行性腮腺炎、风疹", 8, 18);
        schedule("1801", "乙脑减毒活疫苗", "流行性乙型脑炎", 8, 24);
        schedule("1901", "甲肝减毒活疫苗", "甲型病毒性肝炎", 18);
        schedule("1701", "A群C群流脑多糖疫苗", "流行性脑脊髓膜炎", 36, 72);
        schedule("0601", "白破疫苗", "白喉、破伤风", 72);
        SCHEDULE.sort((a, b) -> Integer.compare(a.month, b.month));
    }

    private static void schedule(String vccId, String name, String diseases, int... months) {
        for (int i = 0; i < months.length; i++) {
            SCHEDULE.add(new Dose(vccId, name, diseases, i + 1, months.length, months[i]));
        }
    }

    private final Store store;
    private long nextChildId = 20001;
    private long nextRecordId = 1;
    /** childId -> its inoculations (InoculateRecord.VaccineInfo's fields). */
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    /** childId -> the next plan the user set (inoculateTime, vccList). */
    private final Map<Long, JsonObject> userPlans = new LinkedHashMap<>();

    /** childId -> when an inoculation of today was last recorded (the on-site observation starts then). */
    private final Map<Long, Long> inoculatedAt = new LinkedHashMap<>();
    /** The child health-care check-ups of the first three years (Schedule's scheduleName; id = position + 1). */
    static final String[] CARE_CHECKS = {"满月", "3月龄", "6月龄", "8月龄", "12月龄", "18月龄", "24月龄", "30月龄", "36月龄"};
    /** childId -> scheduleId -> the check-up filled in (checkTime, height, weight, headCircumference). */
    private final Map<Long, Map<Long, JsonObject>> careRecords = new LinkedHashMap<>();

    /** Regions docked to a vaccination platform: regionId -> its srcType (ResultRegionInfo.srcType). */
    private final Map<Long, Integer> dockedRegions = new LinkedHashMap<>();
    /**
     * regionId -> how its children's vaccination certificate bar code is entered
     * (ResultRegionInfo.nonDockingScanCodeStatus: 1 scanned only, 3 scanned or typed, -1 not
     * changed in the app; a region not set: typed).
     */
    private final Map<Long, Integer> barCodeModes = new LinkedHashMap<>();
    /** regionId -> the vaccination archives of its platform (childNo, name, birthday, gender, phone, qrCode). */
    private final Map<Long, List<JsonObject>> archives = new LinkedHashMap<>();
    /** RelateBabyResponse's codes: the archive's child is already the account's; several archives match. */
    static final String CHILD_HAS_RELATED = "11111";
    static final String HAS_MULTI_CHILDREN = "22222";

    /** Minutes a child stays under observation after an inoculation. */
    static final int OBSERVATION_MINUTES = 30;

    private ChildEndpoints(Store store) {
        this.store = store;
    }

    public static ChildEndpoints register(BackendServer server) {
        ChildEndpoints e = new ChildEndpoints(server.store());
        server.post("child/addChild", e::addChild);
        server.post("child/growth/addChild", e::addChild);
        server.post("child/findChildDetail", e::childDetail);
        server.post("child/updateChild", e::updateChild);
        server.post("child/deleteChild", e::deleteChild);
        server.post("vchildInoc/checkPlan", e::checkPlan);
        server.post("child/birthdaywish", c -> e.birthdayWish(c, server.baseUrl()));
        server.post("vcc/inoculatePlan/v2", e::rulePlan);
        server.post("vcc/nextVaccinate/getInoculatePlan", e::inoculatePlan);
        server.post("vcc/nextVaccinate/setNextVacc", e::setNextVaccine);
        server.post("vcc/vccHistory/v3", e::inoculateHistory);
        server.post("vcc/childInoc/save", e::saveInoculations);
        server.post("vcc/childInoc/update", e::updateInoculations);
        server.post("vcc/childVccList", e::childVaccines);
        server.post("vcc/childAllVccList", e::allChildVaccines);
        server.post("vcc/nextVaccinate/updatePlan", e::updatePlan);
        server.post("vcc/observation/state", e::observation);
        server.post("vcc/nextVaccinate/updateState", e::updatePlanState);
        server.post("growup/childcare/record/getScheduleList", e::careSchedule);
        server.post("growup/childcare/record/fillChildCare", e::fillChildCare);
        server.post("growup/childcare/card/nextSchedule", e::nextCareCheck);
        server.post("childinocexamine/examineResult", e::examineResult);
        server.post("vcc/findPlanList", e::planVaccines);
        server.open("dock/platformInfo", e::platformInfo);
        server.post("dock/decodeChildCode", e::decodeChildCode);
        server.post("dock/refreshInoculateLogs", e::refreshInoculateLogs);
        server.post("dock/childRelation/v2", c -> e.relateChild(c, false));
        server.post("dock/childRelation/v3", c -> e.relateChild(c, true));
        return e;
    }

    /** ChildApi.addChild / addGrowChild: a new child of the account -> ResultId {id} */
    Object addChild(Call c) throws ApiError {
        Store.User user = c.user();
        String name = c.required("name");
        String birthday = c.required("birthday");
        day(birthday);
        JsonObject child = new JsonObject();
        synchronized (store) {
            long id = nextChildId++;
            child.addProperty("id", id);
            child.addProperty("userId", user.id);
            child.addProperty("name", name);
            child.addProperty("birthday", birthday);
            child.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            child.addProperty("dataType", 1);
            child.addProperty("status", 0);
            for (String key : new String[]{"gender", "relativeId", "regionId", "hospitalId", "gestationalWeek",
                    "bornWeight", "bornHeight", "modeProduction", "tempChildCode", "barCode"}) {
                if (c.has(key)) {
                    child.add(key, c.params.get(key));
                }
            }
            careVo(child, c.params.get("childCareVo"));
            user.children.add(child);
        }
        store.log("child " + child.get("id") + " added to account " + user.id);
        JsonObject data = new JsonObject();
        data.add("id", child.get("id"));
        return data;
    }

    /** RecordApi.fetchScheduleList -> Schedule {childRecordHint, childCareRecordResults:[{id, scheduleName}]}: the check-ups not filled in yet. */
    Object careSchedule(Call c) throws ApiError {
        synchronized (store) {
            Map<Long, JsonObject> done = careRecordsOf(child(c, "childId"));
            JsonArray list = new JsonArray();
            for (int i = 0; i < CARE_CHECKS.length; i++) {
                if (!done.containsKey(i + 1L)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", i + 1L);
                    o.addProperty("scheduleName", CARE_CHECKS[i]);
                    list.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("childRecordHint", "已填写" + done.size() + "次儿保记录，还有" + list.size() + "次");
            data.add("childCareRecordResults", list);
            return data;
        }
    }

    /** RecordApi.fillChildCare: the check-up scheduleId of the child, on a day from its birthday to today -> Void. */
    Object fillChildCare(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, "childId");
            Long scheduleId = c.number("scheduleId");
            if (scheduleId == null || scheduleId < 1 || scheduleId > CARE_CHECKS.length) {
                throw new ApiError(Codes.BAD_PARAMETER, "儿保时段不存在");
            }
            Date checkTime = day(c.required("checkTime"));
            if (checkTime.before(day(child.get("birthday").getAsString())) || checkTime.after(new Date())) {
                throw new ApiError(Codes.BAD_PARAMETER, "儿保日期不在出生日期与今天之间");
            }
            JsonObject record = new JsonObject();
            record.addProperty("scheduleId", scheduleId);
            record.addProperty("checkTime", c.required("checkTime"));
            for (String key : new String[]{"height", "weight", "headCircumference"}) {
                record.add(key, c.params.get(key));
            }
            careRecordsOf(child).put(scheduleId, record);
            store.log("child " + child.get("id") + " care check " + CARE_CHECKS[scheduleId.intValue() - 1] + " filled");
            return null;
        }
    }

    /** The child's filled-in health-care check-ups by scheduleId. */
    Map<Long, JsonObject> careRecordsOf(JsonObject child) {
        return careRecords.computeIfAbsent(child.get("id").getAsLong(), k -> new LinkedHashMap<>());
    }

    /** ChildApi.getChildDetail -> DBChild */
    Object childDetail(Call c) throws ApiError {
        synchronized (store) {
            return child(c, "childId").deepCopy();
        }
    }

    /** ChildApi.update*: the fields sent beside "id" are stored (an uploaded headUrl at the address it is served at) -> ResultModifyChildInfo {id, headUrl} */
    Object updateChild(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, "id");
            for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                switch (e.getKey()) {
                    case "id": case "token": case "timestamp":
                        break;
                    case "childCareVo":
                        careVo(child, e.getValue());
                        break;
                    case "birthday":
                        day(e.getValue().getAsString());
                        child.add(e.getKey(), e.getValue());
                        break;
                    case "barCode":
                        // the vaccination certificate's bar code, which the app reads back as imuno
                        child.add(e.getKey(), e.getValue());
                        child.add("imuno", e.getValue());
                        break;
                    case "headUrl":
                        child.addProperty(e.getKey(), c.fileUrl(c.string(e.getKey())));
                        break;
                    case "name": case "nickName": case "gender": case "relativeId":
                    case "bornWeight": case "bornHeight": case "modeProduction": case "gestationalWeek": case "hospitalId":
                        child.add(e.getKey(), e.getValue());
                        break;
                    default:
                        throw new ApiError(Codes.BAD_PARAMETER, "不支持修改 " + e.getKey());
                }
            }
            JsonObject data = new JsonObject();
            data.add("id", child.get("id"));
            data.add("headUrl", child.get("headUrl"));
            return data;
        }
    }

    /** ChildApi.deleteChild: the child leaves the account with its records -> Integer (1) */
    Object deleteChild(Call c) throws ApiError {
        synchronized (store) {
            Store.User user = c.user();
            JsonObject child = child(c, "childId");
            user.children.remove(child);
            long id = child.get("id").getAsLong();
            records.remove(id);
            userPlans.remove(id);
            store.log("child " + id + " deleted");
            return 1;
        }
    }

    /**
     * ChildApi.checkVaccinationPlan: whether the platform of the hospital's region (regionId) keeps
     * the child's vaccination archive, whose plan the child's vaccination book is loaded from again
     * after the change -> Boolean
     */
    Object checkPlan(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "vchildId").get("id").getAsLong();
            for (JsonObject a : archives.getOrDefault(c.number("regionId"), new ArrayList<>())) {
                if (a.has("childId") && a.get("childId").getAsLong() == id) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * ChildApi.birthdayWish: the birthday art of an age -> ResultChildBirthdayReminder {artUrl}: the
     * stored file birthday/art/AGE.png as served at files/, or no url while none is stored.
     */
    Object birthdayWish(Call c, String baseUrl) throws ApiError {
        Long age = c.number("age");
        if (age == null || age < 0) {
            throw new ApiError(Codes.BAD_PARAMETER, "年龄错误");
        }
        String key = "birthday/art/" + age + ".png";
        JsonObject data = new JsonObject();
        data.addProperty("artUrl", store.file(key) == null ? null : baseUrl + "/files/" + key);
        return data;
    }

    /**
     * VaccineApi.getInoculatePlan: the region's immunization schedule, in order of age ->
     * ResultRuleVaccine {regionPlanDesc, inocPlanList:[RuleVaccine]}. Every region follows the one schedule here.
     */
    Object rulePlan(Call c) throws ApiError {
        JsonArray list = new JsonArray();
        for (Dose d : SCHEDULE) {
            JsonObject v = dose(d);
            v.addProperty("clsId", d.vccId.substring(0, 2));
            v.addProperty("minMonth", d.month);
            v.addProperty("minDay", 0);
            v.addProperty("vccIdx", d.idx);
            list.add(v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("regionPlanDesc", "国家免疫规划疫苗儿童免疫程序");
        data.add("inocPlanList", list);
        return data;
    }

    /** ChildApi.setNextVaccine: the user's own next plan -> Void */
    Object setNextVaccine(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "vchildId").get("id").getAsLong();
            String time = c.required("inoculateTime");
            day(time);
            JsonElement list = c.params.get("vccList");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                throw new ApiError(Codes.BAD_PARAMETER, "请选择疫苗");
            }
            JsonObject plan = new JsonObject();
            plan.addProperty("inoculateTime", time);
            plan.add("vccList", list.deepCopy());
            userPlans.put(id, plan);
            return null;
        }
    }

    /**
     * VaccineApi.getNextInoculatePlan -> InoculatePlan {dataSource, userMod, remark, vccList:[VaccineInfo]}:
     * the user's plan while any of its vaccines is unrecorded, else the earliest unrecorded doses of the schedule.
     */
    Object inoculatePlan(Call c) throws ApiError {
        return plan(c, "vChildId");
    }

    /** The next plan (InoculatePlan's fields) of the account's child named by the parameter key. */
    JsonObject plan(Call c, String key) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, key);
            long id = child.get("id").getAsLong();
            List<JsonObject> done = recordsOf(id);
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            JsonObject plan = new JsonObject();
            JsonArray list = new JsonArray();
            JsonObject userPlan = userPlans.get(id);
            if (userPlan != null) {
                String time = userPlan.get("inoculateTime").getAsString();
                for (JsonElement e : userPlan.getAsJsonArray("vccList")) {
                    JsonObject v = e.getAsJsonObject();
                    String vccId = v.get("vccId").getAsString();
                    boolean recorded = false;
                    for (JsonObject r : done) {
                        recorded |= r.get("vccId").getAsString().equals(vccId) && r.get("inoculateTime").getAsString().compareTo(time.substring(0, 10)) >= 0;
                    }
                    if (!recorded) {
                        Dose next = nextDose(vccId, done);
                        JsonObject info = new JsonObject();
                        info.add("vccId", v.get("vccId"));
                        info.add("vccName", v.get("vccName"));
                        info.add("clsType", v.get("clsType"));
                        info.add("feeType", v.get("feeType"));
                        info.addProperty("idx", next == null ? 1 : next.idx);
                        info.addProperty("idxNum", next == null ? 1 : next.idxNum);
                        info.addProperty("inoculateTime", time);
                        info.addProperty("overdueStatus", time.substring(0, 10).compareTo(today) < 0);
                        list.add(info);
                    }
                }
                if (list.size() == 0) {
                    userPlans.remove(id);
                } else {
                    plan.addProperty("dataSource", PLAN_USER);
                    plan.addProperty("userMod", true);
                }
            }
            if (list.size() == 0) {
                String birthday = child.get("birthday").getAsString();
                String due = null;
                for (Dose d : SCHEDULE) {
                    if (isRecorded(d, done)) {
                        continue;
                    }
                    String time = plusMonths(birthday, d.month);
                    if (due == null) {
                        due = time;
                    }
                    if (!time.equals(due)) {
                        break;
                    }
                    JsonObject info = dose(d);
                    info.addProperty("inoculateTime", time);
                    info.addProperty("overdueStatus", time.compareTo(today) < 0);
                    list.add(info);
                }
                plan.addProperty("dataSource", PLAN_SCHEDULE);
                plan.addProperty("userMod", false);
            }
            plan.add("vccList", list);
            return plan;
        }
    }

    /** VaccineApi.getInoculateHistory -> InoculateRecord {allowAddInocHisotry, inoculateLogList:[VaccineInfo]} */
    Object inoculateHistory(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "vChildId").get("id").getAsLong();
            JsonArray list = new JsonArray();
            for (JsonObject r : recordsOf(id)) {
                list.add(r.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.addProperty("allowAddInocHisotry", true);
            data.add("inoculateLogList", list);
            return data;
        }
    }

    /** VaccineApi.saveInoculateLog: new inoculations (RequestMultipleInoculateLog), each the vaccine's next dose -> ResultEmpty */
    Object saveInoculations(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, "vChildId");
            long id = child.get("id").getAsLong();
            List<JsonObject> done = recordsOf(id);
            for (JsonElement e : logs(c)) {
                JsonObject log = e.getAsJsonObject();
                String vccId = text(log, "vccId");
                String time = text(log, "inoculateTime");
                if (time == null && log.has("minMonth")) {
                    // the vaccination book's dialog sends the dose's age (minMonth, minDay) instead of a date
                    time = plusDays(plusMonths(child.get("birthday").getAsString(), log.get("minMonth").getAsInt()), log.has("minDay") ? log.get("minDay").getAsInt() : 0);
                }
                if (vccId == null || time == null) {
                    throw new ApiError(Codes.BAD_PARAMETER, "请选择疫苗和接种日期");
                }
                day(time);
                Dose next = nextDose(vccId, done);
                JsonObject r = new JsonObject();
                r.addProperty("vccName", text(log, "vccName") != null ? text(log, "vccName") : next != null ? next.vccName : vccId);
                r.addProperty("idx", next != null ? next.idx : count(vccId, done) + 1);
                r.addProperty("clsType", log.has("clsType") ? log.get("clsType").getAsInt() : 1);
                r.addProperty("feeType", log.has("feeType") ? log.get("feeType").getAsInt() : 1);
                done.add(record(id, vccId, time, r, next));
                if (time.startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))) {
                    inoculatedAt.put(id, System.currentTimeMillis());
                }
            }
            store.log("child " + id + ": " + done.size() + " inoculations");
            return new JsonObject();
        }
    }

    /**
     * ChildApi.updateNextVaccineState: completed 1 records the plan's vaccines (vccList, RequestNextVaccine)
     * as given on inoculateTime and ends the user's plan; completed 0 records nothing -> Void
     */
    Object updatePlanState(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "vchildId").get("id").getAsLong();
            if (c.number("completed") == null || c.number("completed") != 1) {
                return null;
            }
            String time = c.required("inoculateTime");
            day(time);
            JsonElement list = c.params.get("vccList");
            if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
                throw new ApiError(Codes.BAD_PARAMETER, "请选择接种疫苗");
            }
            List<JsonObject> done = recordsOf(id);
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject v = e.getAsJsonObject();
                String vccId = text(v, "vccId");
                Dose next = nextDose(vccId, done);
                JsonObject r = new JsonObject();
                r.addProperty("vccName", text(v, "vccName") != null ? text(v, "vccName") : next != null ? next.vccName : vccId);
                r.addProperty("idx", next != null ? next.idx : count(vccId, done) + 1);
                r.addProperty("clsType", v.has("clsType") ? v.get("clsType").getAsInt() : 1);
                r.addProperty("feeType", v.has("feeType") ? v.get("feeType").getAsInt() : 1);
                done.add(record(id, vccId, time, r, next));
            }
            userPlans.remove(id);
            store.log("child " + id + ": " + done.size() + " inoculations");
            return null;
        }
    }

    /** VaccineApi.updateInoculateLog (RequestInoculateLog): a record's new date; isComplete 0 removes it; no id adds one -> ResultEmpty */
    Object updateInoculations(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "vChildId").get("id").getAsLong();
            List<JsonObject> done = recordsOf(id);
            for (JsonElement e : logs(c)) {
                JsonObject log = e.getAsJsonObject();
                String time = text(log, "inoculateTime");
                if (time != null) {
                    day(time);
                }
                JsonObject r = null;
                if (log.has("id") && !log.get("id").isJsonNull()) {
                    for (JsonObject x : done) {
                        if (x.get("id").getAsLong() == log.get("id").getAsLong()) {
                            r = x;
                        }
                    }
                    if (r == null) {
                        throw new ApiError(Codes.BAD_PARAMETER, "接种记录不存在");
                    }
                    if (log.has("isComplete") && log.get("isComplete").getAsInt() != 1) {
                        done.remove(r);
                    } else if (time != null) {
                        r.addProperty("inoculateTime", time.substring(0, 10) + " 00:00:00");
                    }
                } else {
                    String vccId = text(log, "vccId");
                    if (vccId == null || time == null) {
                        throw new ApiError(Codes.BAD_PARAMETER, "请选择疫苗和接种日期");
                    }
                    Dose next = nextDose(vccId, done);
                    JsonObject fresh = new JsonObject();
                    fresh.addProperty("vccName", text(log, "vccName") != null ? text(log, "vccName") : next != null ? next.vccName : vccId);
                    fresh.addProperty("idx", log.has("idx") && log.get("idx").getAsInt() > 0 ? log.get("idx").getAsInt() : next != null ? next.idx : 1);
                    fresh.addProperty("clsType", 1);
                    fresh.addProperty("feeType", 1);
                    done.add(record(id, vccId, time, fresh, next));
                }
            }
            return new JsonObject();
        }
    }

    /** ChildApi.getChildVaccines -> [DBVaccine]: the child's recorded inoculations. */
    Object childVaccines(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "childId").get("id").getAsLong();
            JsonArray list = new JsonArray();
            for (JsonObject r : recordsOf(id)) {
                list.add(r.deepCopy());
            }
            return list;
        }
    }

    /** ChildApi.getAllChildVaccines -> [DBVaccine]: every dose of the schedule (given or due, isComplete) and the other recorded vaccines. */
    Object allChildVaccines(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, "childId");
            long id = child.get("id").getAsLong();
            List<JsonObject> done = recordsOf(id);
            JsonArray list = new JsonArray();
            for (Dose d : SCHEDULE) {
                JsonObject given = null;
                int n = 0;
                for (JsonObject r : done) {
                    if (r.get("vccId").getAsString().equals(d.vccId) && ++n == d.idx) {
                        given = r;
                    }
                }
                JsonObject v = given != null ? given.deepCopy() : dose(d);
                v.addProperty("childId", id);
                v.addProperty("idx", d.idx);
                v.addProperty("idxNum", d.idxNum);
                v.addProperty("clsId", d.vccId.substring(0, 2));
                v.addProperty("minInoculateTime", plusMonths(child.get("birthday").getAsString(), d.month));
                v.addProperty("isComplete", given != null ? 1 : 0);
                list.add(v);
            }
            for (JsonObject r : done) {
                if (nextDose(r.get("vccId").getAsString(), new ArrayList<>()) == null) {
                    list.add(r.deepCopy());
                }
            }
            return list;
        }
    }

    /** ChildApi.updateVaccinePlan: terminate 1 ends the plan the user set, so the schedule's plan follows -> Void */
    Object updatePlan(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "vchildId").get("id").getAsLong();
            Long terminate = c.number("terminate");
            if (terminate != null && terminate == 1) {
                userPlans.remove(id);
            }
            return null;
        }
    }

    /** VaccineApi.getObservation -> Observation {state}: 1 while the child is under observation after today's inoculation, else 2 (done). */
    Object observation(Call c) throws ApiError {
        synchronized (store) {
            long id = child(c, "vChildId").get("id").getAsLong();
            Long at = inoculatedAt.get(id);
            JsonObject data = new JsonObject();
            data.addProperty("state", at != null && System.currentTimeMillis() - at < OBSERVATION_MINUTES * 60_000L ? 1 : 2);
            return data;
        }
    }

    /** Ages in months of the child-care checks, CARE_CHECKS by index. */
    static final int[] CARE_CHECK_MONTHS = {1, 3, 6, 8, 12, 18, 24, 30, 36};

    /**
     * ChildApi.getNextSchedule -> ChildCareNextPlan: the child's first check whose month (from the
     * birthday) has not yet ended today; best time is that month, the stop date the next check's
     * start. Null once the last check is past.
     */
    Object nextCareCheck(Call c) throws ApiError {
        JsonObject child;
        synchronized (store) {
            child = child(c, "childId");
        }
        String birthday = text(child, "birthday");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        for (int i = 0; i < CARE_CHECK_MONTHS.length; i++) {
            int month = CARE_CHECK_MONTHS[i];
            String start = plusMonths(birthday, month);
            String end = plusMonths(birthday, month + 1);
            if (today.compareTo(end) >= 0) {
                continue;
            }
            String stop = i + 1 < CARE_CHECK_MONTHS.length ? plusMonths(birthday, CARE_CHECK_MONTHS[i + 1]) : end;
            JsonObject plan = new JsonObject();
            plan.addProperty("id", i + 1L);
            plan.addProperty("name", CARE_CHECKS[i]);
            plan.addProperty("statusName", today.compareTo(start) < 0 ? "未到体检时间" : "最佳体检时间");
            plan.add("projects", new JsonArray());
            JsonObject date = new JsonObject();
            date.addProperty("bestDateStart", start);
            date.addProperty("bestDateEnd", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(day(end).getTime() - 86_400_000L)));
            date.addProperty("bestDateRemain", Math.max(0, (day(start).getTime() - day(today).getTime()) / 86_400_000L));
            date.addProperty("stopDate", stop);
            date.addProperty("stopDateRemain", (day(stop).getTime() - day(today).getTime()) / 86_400_000L);
            plan.add("cardDateInfo", date);
            return plan;
        }
        return null;
    }

    // ---- helpers

    private JsonObject record(long childId, String vccId, String time, JsonObject r, Dose dose) {
        r.addProperty("id", nextRecordId++);
        r.addProperty("vccId", vccId);
        r.addProperty("childId", childId);
        r.addProperty("inoculateTime", time.substring(0, 10) + " 00:00:00");
        r.addProperty("isComplete", 1);
        r.addProperty("sourceType", SOURCE_USER);
        r.addProperty("sourceTypeText", "自行录入");
        r.addProperty("srcType", SOURCE_USER);
        if (dose != null) {
            r.addProperty("preventableDiseases", dose.diseases);
        }
        r.addProperty("allowDelVcc", true);
        r.addProperty("allowModifyInocTime", true);
        return r;
    }

    private static JsonObject dose(Dose d) {
        JsonObject info = new JsonObject();
        info.addProperty("vccId", d.vccId);
        info.addProperty("vccName", d.vccName);
        info.addProperty("preventableDiseases", d.diseases);
        info.addProperty("clsType", 1);
        info.addProperty("feeType", 1);
        info.addProperty("idx", d.idx);
        info.addProperty("idxNum", d.idxNum);
        info.addProperty("ageGroup", d.month == 0 ? "出生" : d.month + "月龄");
        return info;
    }

    private static int count(String vccId, List<JsonObject> done) {
        int n = 0;
        for (JsonObject r : done) {
            if (r.get("vccId").getAsString().equals(vccId)) {
                n++;
            }
        }
        return n;
    }

    /** A dose counts as given when the child has at least idx records of that vaccine. */
    private static boolean isRecorded(Dose d, List<JsonObject> done) {
        return count(d.vccId, done) >= d.idx;
    }

    /** The vaccine's first dose of the schedule that is not recorded; null: none (or not in the schedule). */
    private static Dose nextDose(String vccId, List<JsonObject> done) {
        for (Dose d : SCHEDULE) {
            if (d.vccId.equals(vccId) && !isRecorded(d, done)) {
                return d;
            }
        }
        return null;
    }

    /**
     * VerificationModel.requestExamineResult -> ResultCYZ: each dose of the schedule due by the child's age
     * (vaccs: vccName, idx, isComplete 1 given / 0 missed), examineResult 1 when none is missed, else 2.
     */
    Object examineResult(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, "childId");
            List<JsonObject> done = recordsOf(child.get("id").getAsLong());
            Calendar birth = Calendar.getInstance();
            birth.setTime(day(text(child, "birthday")));
            Calendar today = Calendar.getInstance();
            int months = (today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12 + today.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
                    - (today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
            JsonArray vaccs = new JsonArray();
            int missed = 0;
            boolean allDone = true;
            for (Dose d : SCHEDULE) {
                boolean given = isRecorded(d, done);
                allDone &= given;
                if (d.month <= months) {
                    JsonObject v = new JsonObject();
                    v.addProperty("vccId", d.vccId);
                    v.addProperty("vccName", d.vccName);
                    v.addProperty("idx", d.idx);
                    v.addProperty("isComplete", given ? 1 : 0);
                    vaccs.add(v);
                    missed += given ? 0 : 1;
                }
            }
            JsonObject data = new JsonObject();
            data.add("childId", child.get("id"));
            data.add("childName", child.get("name"));
            data.add("birthday", child.get("birthday"));
            data.addProperty("monthAndAge", months + "月龄");
            data.addProperty("examineDate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
            data.addProperty("title", "儿童预防接种查验证明");
            data.addProperty("examineResult", missed == 0 ? 1 : 2);
            data.addProperty("isLeakShow", missed > 0);
            data.addProperty("leakDesc", "尚有" + missed + "剂次疫苗未接种，请及时补种");
            data.addProperty("isAllFinishShow", allDone);
            data.addProperty("allFinishDesc", "已完成全部国家免疫规划疫苗接种");
            data.add("vaccs", vaccs);
            return data;
        }
    }

    /**
     * VaccineApi.findPlanList -> [AppointmentOptionalVaccine]: the next unrecorded dose of each vaccine of the
     * schedule for the child (vccId, vccName, clsId, preventableDiseases, status 1), those due by its age recommended.
     */
    Object planVaccines(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, "childId");
            List<JsonObject> done = recordsOf(child.get("id").getAsLong());
            Calendar birth = Calendar.getInstance();
            birth.setTime(day(text(child, "birthday")));
            Calendar due = Calendar.getInstance();
            JsonArray out = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (Dose d : SCHEDULE) {
                if (seen.contains(d.vccId)) {
                    continue;
                }
                seen.add(d.vccId);
                Dose next = nextDose(d.vccId, done);
                if (next != null) {
                    Calendar at = (Calendar) birth.clone();
                    at.add(Calendar.MONTH, next.month);
                    JsonObject v = new JsonObject();
                    v.addProperty("vccId", next.vccId);
                    v.addProperty("vccName", next.vccName);
                    v.addProperty("clsId", next.vccId.substring(0, 2));
                    v.addProperty("preventableDiseases", next.diseases);
                    v.addProperty("status", 1);
                    v.addProperty("recommend", !at.after(due));
                    out.add(v);
                }
            }
            return out;
        }
    }

    /** Docks the region to a vaccination platform of the given srcType (1: its codes are scanned and decoded by the platform). */
    public void dockRegion(long regionId, int srcType) {
        synchronized (store) {
            dockedRegions.put(regionId, srcType);
        }
    }

    /** Sets how the region's children's vaccination certificate bar code is entered (see barCodeModes). */
    public void setBarCodeMode(long regionId, int mode) {
        synchronized (store) {
            barCodeModes.put(regionId, mode);
        }
    }

    /** Adds a vaccination archive (childNo, name, birthday yyyy-MM-dd, gender, phone, qrCode) to the docked region's platform. */
    public void addArchive(long regionId, JsonObject archive) {
        synchronized (store) {
            archives.computeIfAbsent(regionId, k -> new ArrayList<>()).add(archive.deepCopy());
        }
    }

    /** RegionApi.requestPlatformInfo -> ResultRegionInfo {regionId, isOpen, srcType}: whether the region is docked. */
    Object platformInfo(Call c) throws ApiError {
        synchronized (store) {
            long regionId = LibraryEndpoints.required(c, "regionId");
            Integer srcType = dockedRegions.get(regionId);
            JsonObject data = new JsonObject();
            data.addProperty("id", regionId);
            data.addProperty("regionId", regionId);
            data.addProperty("isOpen", srcType == null ? 0 : 1);
            data.addProperty("srcType", srcType == null ? 0 : srcType);
            data.addProperty("nonDockingScanCodeStatus", barCodeModes.getOrDefault(regionId, 0));
            return data;
        }
    }

    /**
     * ChildApi.refreshInoculateLogs (status 1: the plan is overdue or empty) -> Void: the account's
     * child's records are the ones kept here (no platform holds others), so only the child is checked.
     */
    Object refreshInoculateLogs(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = child(c, "childId");
            store.log("inoculation logs of child " + child.get("id") + " refreshed (" + recordsOf(child.get("id").getAsLong()).size() + ")");
            return null;
        }
    }

    /** ChildApi.decodeChildCode -> the childNo of the region's archive whose QR code was scanned, or null. */
    Object decodeChildCode(Call c) throws ApiError {
        synchronized (store) {
            String scanned = c.required("childNo");
            for (JsonObject a : archives.getOrDefault(LibraryEndpoints.required(c, "regionId"), new ArrayList<>())) {
                if (scanned.equals(text(a, "qrCode"))) {
                    return text(a, "childNo");
                }
            }
            return null;
        }
    }

    /**
     * ChildApi.relateChildV2 / V3 -> RelateBabyResponse [RelatedChild]: the region's archives born on birthday
     * whose childNo is the code given, or (without a code) whose phone is phoneNum. One archive becomes the
     * account's child given by childId, or a new one (dataType 2, linked from the platform); one already the account's answers 11111, several
     * answer 22222 to choose from. V3 first checks the SMS code sent to mobile.
     */
    Object relateChild(Call c, boolean withCode) throws ApiError {
        Store.User user = c.user();
        if (withCode) {
            store.useCode(c.required("mobile"), c.required("vcode"), c.string("vcodeToken"));
        }
        synchronized (store) {
            long regionId = LibraryEndpoints.required(c, "regionId");
            if (!dockedRegions.containsKey(regionId)) {
                throw new ApiError(Codes.BAD_PARAMETER, "该地区暂未开通档案同步");
            }
            String birthday = c.required("birthday");
            day(birthday);
            String childNo = c.string("childNo");
            String phone = c.string("phoneNum");
            if ((childNo == null || childNo.isEmpty()) && (phone == null || phone.isEmpty())) {
                throw new ApiError(Codes.BAD_PARAMETER, "请输入宝宝编码或手机号");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : archives.getOrDefault(regionId, new ArrayList<>())) {
                boolean sameCode = childNo != null && !childNo.isEmpty() ? childNo.equals(text(a, "childNo")) : phone.equals(text(a, "phone"));
                if (sameCode && birthday.substring(0, 10).equals(text(a, "birthday").substring(0, 10))) {
                    found.add(a);
                }
            }
            if (found.isEmpty()) {
                throw new ApiError(Codes.BAD_PARAMETER, "未找到宝宝的接种档案，请核对信息");
            }
            JsonArray list = new JsonArray();
            if (found.size() > 1) {
                for (JsonObject a : found) {
                    list.add(related(a, a.has("childId") ? a.get("childId").getAsLong() : 0));
                }
                throw new ApiError(HAS_MULTI_CHILDREN, "匹配到多个宝宝", list);
            }
            JsonObject a = found.get(0);
            for (JsonElement e : user.children) {
                JsonObject child = e.getAsJsonObject();
                if (a.has("childId") && child.get("id").getAsLong() == a.get("childId").getAsLong()) {
                    list.add(related(a, a.get("childId").getAsLong()));
                    throw new ApiError(CHILD_HAS_RELATED, "您已同步该宝宝", list);
                }
            }
            // the account's own child given by childId takes the archive's data; otherwise a new child
            JsonObject child = null;
            Long own = c.number("childId");
            for (JsonElement e : user.children) {
                if (own != null && e.getAsJsonObject().get("id").getAsLong() == own) {
                    child = e.getAsJsonObject();
                }
            }
            long id = child == null ? nextChildId++ : own;
            if (child == null) {
                child = new JsonObject();
                user.children.add(child);
            }
            child.addProperty("id", id);
            child.addProperty("userId", user.id);
            child.add("name", a.get("name"));
            child.addProperty("birthday", text(a, "birthday").substring(0, 10) + " 00:00:00");
            child.add("gender", a.get("gender"));
            child.add("fchildno", a.get("childNo"));
            child.addProperty("regionId", regionId);
            child.addProperty("srcType", dockedRegions.get(regionId));
            child.addProperty("relativeId", c.number("relativeId") == null ? 0 : c.number("relativeId"));
            child.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
            child.addProperty("dataType", 2);
            child.addProperty("status", 0);
            a.addProperty("childId", id);
            store.log("child " + id + " of account " + user.id + " linked to archive " + text(a, "childNo"));
            list.add(related(a, id));
            return list;
        }
    }

    private static JsonObject related(JsonObject archive, long childId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", childId);
        r.add("name", archive.get("name"));
        r.add("birthday", archive.get("birthday"));
        r.add("gender", archive.get("gender"));
        r.add("fchildno", archive.get("childNo"));
        r.addProperty("status", 0);
        return r;
    }

    List<JsonObject> recordsOf(long childId) {
        return records.computeIfAbsent(childId, k -> new ArrayList<>());
    }

    /** The account's child whose id is the parameter; refuses another account's or an unknown child. */
    JsonObject child(Call c, String key) throws ApiError {
        Store.User user = c.user();
        Long id = c.number(key);
        if (id == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 " + key);
        }
        for (JsonElement e : user.children) {
            JsonObject child = e.getAsJsonObject();
            if (child.has("id") && child.get("id").getAsLong() == id) {
                return child;
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "宝宝不存在");
    }

    private static JsonArray logs(Call c) throws ApiError {
        JsonElement list = c.params.get("inoculateLog");
        if (list == null || !list.isJsonArray()) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 inoculateLog");
        }
        return list.getAsJsonArray();
    }

    private static void careVo(JsonObject child, JsonElement vo) {
        if (vo != null && vo.isJsonObject()) {
            JsonObject care = vo.getAsJsonObject();
            if (care.has("hospitalId")) {
                child.add("childCareHospitalId", care.get("hospitalId"));
            }
            if (care.has("barCode")) {
                child.add("childCareBarCode", care.get("barCode"));
            }
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Date day(String text) throws ApiError {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            f.setLenient(false);
            return f.parse(text.length() >= 10 ? text.substring(0, 10) : text);
        } catch (ParseException e) {
            throw new ApiError(Codes.BAD_PARAMETER, "日期格式错误 " + text);
        }
    }

    private static String plusMonths(String birthday, int months) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(f.parse(birthday.substring(0, 10)));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        cal.add(Calendar.MONTH, months);
        return f.format(cal.getTime());
    }

    private static String plusDays(String date, int days) throws ApiError {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(day(date).getTime() + days * 86_400_000L));
    }
}
