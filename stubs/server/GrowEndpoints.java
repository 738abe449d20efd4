package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's answers to the growth-log calls of the app
 * (com.evrodor.module.base.model.alarm.week.GrowthLogApi, host https://api.growth.example/, paths
 * growup/childGrowthLog/...). Records are kept per account for the life of the server, in the
 * shape of GrowStatisticRecord: typeCode (GrowthLog codes: 4000 feeding, 4100 diaper, 4200 sleeping,
 * 4300 playing, 4400 milking, 4700 expense, 4800 medicine, 5000 weight/height/head), sortTime
 * "yyyy-MM-dd HH:mm" and "extra", the JSON text of the record's own fields that the app parses
 * (GrowStatisticRecord.BreastMilk, .Diaper, .WeightAndHeightAndHead ...). A record saved with a
 * logId replaces that record; a record saved shows in daily/list, and a weight/height/head record
 * in the chart data of daily/graph2 (its age in months from the birthday sent, its value in kg/cm),
 * assessed against the WHO standard lines of GrowthStandards.
 */
public class GrowEndpoints {

    /** GrowthLog.Type codes that the saves use. */
    static final int WEIGHT_HEIGHT_HEAD = 5000;
    static final int MILKING = 4400;
    static final int EXPENSE = 4700;
    static final int MEDICINE = 4800;
    /** GrowthLog.Type codes of the chart pages (GrowChartFragment2.onSupplement), sent as daily/graph2's typeCode. */
    static final int WEIGHT = 4500;
    static final int HEIGHT = 4600;
    static final int HEAD_CIRCUMFERENCE = 5200;
    /** Graph2.typeCode: 0 weight, 1 height, 2 head circumference. */
    static final int GRAPH_WEIGHT = 0;
    static final int GRAPH_HEIGHT = 1;
    static final int GRAPH_HEAD = 2;
    /** Graph2.Line2.lineType of the child's own records and of a standard line. */
    static final int LINE_RECORD = 0;
    static final int LINE_STANDARD = 1;
    /** The measure's field in a record's extra and its name, by Graph2.typeCode (GRAPH_WEIGHT, GRAPH_HEIGHT, GRAPH_HEAD). */
    static final String[] GRAPH_KEYS = {"weight", "height", "headCircumference"};
    static final String[] GRAPH_NAMES = {"体重", "身高", "头围"};
    /** Where a value lies by the number of standard lines (GrowthStandards.NAMES) at or under it. */
    static final String[] LEVELS = {"偏低", "中下", "中等", "中等", "中上", "偏高"};
    /** The assessment's two feedback questions (GraphContent.FeedBack, ids 1 and 2), each its title then its options (ids 11, 12 ...). */
    static final String[][] FEEDBACK = {{"有帮助", "结论准确", "建议实用", "通俗易懂"}, {"没帮助", "结论不准", "建议不实用", "看不懂"}};
    static final double DAYS_PER_MONTH = 365.25 / 12;

    private final Store store;
    private long nextLogId = 1;
    private long nextDrugId = 1;
    /** userId -> records (GrowStatisticRecord fields plus childId), in saving order. */
    private final Map<Long, List<JsonObject>> records = new LinkedHashMap<>();
    /** userId -> the account's own medicines (Medicine fields). */
    private final Map<Long, List<JsonObject>> drugs = new LinkedHashMap<>();
    /** The experts' advice by age (addExpertAdvice), as ExpertAdvice reads it plus fromMonth/toMonth. */
    private final List<JsonObject> advice = new ArrayList<>();
    /** Each account's reminders (AlarmClock as the app reads it), by user id. */
    private final Map<Long, List<JsonObject>> clocks = new LinkedHashMap<>();
    private long nextClockId = 1;
    /** Each account's moments (GrowMomentRecord as the app reads it), by user id. */
    private final Map<Long, List<JsonObject>> moments = new LinkedHashMap<>();
    private long nextMomentId = 1;
    /** The articles shown with a growth assessment (GraphContent.Content plus typeCode 4500/4600/5200). */
    private final List<JsonObject> graphArticles = new ArrayList<>();
    /** Each account's feedback on assessments (graphFeedbackAdd's fields), by user id. */
    private final Map<Long, List<JsonObject>> feedback = new LinkedHashMap<>();
    /** The growth keeper's top cards (GrowRemindCard.cardContent) by location (1, 2 as GrowService asks). */

    /**
     * The growth tools (GrowthLog.Type's codes and names): {typeCode, parentCode (0 at the top),
     * name}, in their order.
     */
    static final Object[][] TOOLS = {
            {4000, 0, "喂食"}, {4001, 4000, "喂母乳"}, {4002, 4000, "瓶喂母乳"}, {4003, 4000, "配方奶"}, {4004, 4000, "辅食"},
            {4100, 0, "换尿布"}, {4101, 4100, "嘘嘘"}, {4102, 4100, "便便"}, {4103, 4100, "便便+嘘"},
            {4200, 0, "睡眠"},
            {4300, 0, "活动玩耍"}, {4301, 4300, "身体训练"}, {4302, 4300, "亲子互动"}, {4303, 4300, "晒太阳"},
            {4304, 4300, "影音娱乐"}, {4305, 4300, "玩耍"}, {4306, 4300, "其它"},
            {4400, 0, "妈妈挤奶"}, {4500, 0, "体重"}, {4600, 0, "身高"}, {5200, 0, "头围"},
            {4700, 0, "花销"}, {4701, 4700, "食品"}, {4702, 4700, "玩具"}, {4703, 4700, "教育"}, {4704, 4700, "衣物"},
            {4705, 4700, "纸尿裤"}, {4706, 4700, "保姆"}, {4707, 4700, "医疗"}, {4708, 4700, "其它"},
            {4800, 0, "用药"}, {5100, 0, "时刻"},
    };

    GrowEndpoints(Store store) {
        this.store = store;
    }

    static GrowEndpoints register(BackendServer server) {
        GrowEndpoints e = new GrowEndpoints(server.store());
        String p = "growup/childGrowthLog/daily/";
        server.post(p + "feeding/addOrEditV2", e::saveFeeding);
        server.post(p + "diaper/addOrEditV2", e::saveDiaper);
        server.post(p + "sleeping/addOrEditV2", e::saveSleepOrPlay);
        server.post(p + "playing/addOrEditV2", e::saveSleepOrPlay);
        server.post(p + "expense/addOrEditV2", e::saveExpense);
        server.post(p + "heightWeightHead/addOrEditV2", e::saveHeightWeightHead);
        server.post(p + "medicine/addOrEdit", e::saveMedicine);
        server.post(p + "milking/addOrEditV2", e::saveMilking);
        server.post("growup/childGrowthLog/milking/stock", e::milkStock);
        server.post(p + "list", e::list);
        server.post(p + "getFeedLogList", e::list);
        server.post(p + "delete", e::delete);
        server.post(p + "heightWeightHead/delete", e::delete);
        server.post(p + "graph2", e::graph2);
        server.post(p + "graphContent", e::graphContent);
        server.post(p + "graphFeedbackAdd", e::addGraphFeedback);
        server.post("growup/getCalendarData", e::calendarDays);
        server.post(p + "graphOrderIcon", e::graphIcons);
        server.post(p + "graphOrder", e::graphOrders);
        server.post(p + "getGrowthData", e::growthData);
        server.post(p + "graph", e::dailyGraph);
        server.post("growup/childGrowthLog/remind/card", e::remindCard);
        server.post("growup/childGrowthLog/drugInfo/list", e::drugList);
        server.post("growup/childGrowthLog/drugInfo/addOrEdit", e::saveDrug);
        server.post("growup/childGrowthLog/drugInfo/deleted", e::deleteDrug);
        server.post("growup/expertAdvice/getAppExpertAdvice", e::expertAdvice);
        server.post("growup/childGrowthLog/moment/add", e::addMoment);
        server.post("growup/childGrowthLog/moment/list", e::momentList);
        server.post("growup/childGrowthLog/moment/deleted", e::deleteMoment);
        server.post("growup/childGrowthLog/memorabilia/detail", e::memorabilia);
        server.post("growup/childGrowthLog/memorabilia/deleted", e::deleteMoment);
        server.post("growup/childGrowthLog/icons", e::tools);
        server.post("growup/childGrowthLog/icons/byTypeCode", e::tool);
        String r = "growup/childGrowthLog/clock/remind/";
        server.post(r + "list", e::clockList);
        server.post(r + "addOrEdit", e::saveClock);
        server.post(r + "deleted", e::deleteClock);
        server.post(r + "enable", e::enableClock);
        return e;
    }

    /** feeding/addOrEditV2 (GrowthLogApi.saveFeedingLog) -> ResultGrowRecord. */
    Object saveFeeding(Call c) throws ApiError {
        int typeCode = typeCode(c);
        JsonObject extra = fields(c, "beginTime", "rightTimeLen", "leftTimeLen", "total", "assistedFood", "beginSide", "endSide", "model", "remark", "stock");
        return save(c, typeCode, c.required("beginTime"), extra);
    }

    /** diaper/addOrEditV2 (saveDiaperLog) -> ResultGrowRecord. */
    Object saveDiaper(Call c) throws ApiError {
        return save(c, typeCode(c), c.required("beginTime"), fields(c, "beginTime", "remark"));
    }

    /** sleeping/ and playing/addOrEditV2 -> ResultGrowRecord; an end before the beginning is refused. */
    Object saveSleepOrPlay(Call c) throws ApiError {
        String begin = c.required("beginTime");
        String end = c.string("endTime");
        if (end != null && !end.isEmpty() && end.compareTo(begin) < 0) {
            throw new ApiError(Codes.BAD_PARAMETER, "结束时间不能早于开始时间");
        }
        return save(c, typeCode(c), begin, fields(c, "beginTime", "endTime", "total", "model", "remark", "typeDesc"));
    }

    /** expense/addOrEditV2 (saveExpenseLog) -> ResultGrowRecord. */
    Object saveExpense(Call c) throws ApiError {
        int typeCode = c.has("typeCode") ? typeCode(c) : EXPENSE;
        return save(c, typeCode, c.required("recordsTime"), fields(c, "recordsTime", "amount", "remark"));
    }

    /**
     * heightWeightHead/addOrEditV2 (saveHeightWeightHead: weight in grams, height and head in
     * millimetres, as integers) -> ResultGrowRecord; at least one of the three is needed.
     */
    Object saveHeightWeightHead(Call c) throws ApiError {
        if (!c.has("weight") && !c.has("height") && !c.has("headCircumference")) {
            throw new ApiError(Codes.BAD_PARAMETER, "请输入身高、体重或头围");
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("recordsTime", c.required("recordsTime"));
        for (String key : new String[]{"weight", "height", "headCircumference"}) {
            Long value = c.number(key);
            if (value != null && value <= 0) {
                throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 " + key);
            }
            extra.addProperty(key, value == null ? null : String.valueOf(value));
        }
        extra.addProperty("remark", c.string("remark"));
        return save(c, WEIGHT_HEIGHT_HEAD, c.string("recordsTime"), extra);
    }

    /** medicine/addOrEdit (saveMedicineLog) -> Void. */
    Object saveMedicine(Call c) throws ApiError {
        c.required("drugName");
        save(c, MEDICINE, c.required("recordsTime"), fields(c, "recordsTime", "drugName", "dosage", "remark"));
        return null;
    }

    /** milking/addOrEditV2 (saveMilkingLog: childIdList, or childId) -> ResultGrowRecord of the last child's record. */
    Object saveMilking(Call c) throws ApiError {
        int typeCode = c.has("typeCode") ? typeCode(c) : MILKING;
        JsonObject extra = fields(c, "beginTime", "leftTimeLen", "rightTimeLen", "totalTime", "leftSum", "rightSum", "total", "model", "remark", "stock");
        JsonElement children = c.params.get("childIdList");
        if (children == null || !children.isJsonArray() || children.getAsJsonArray().size() == 0) {
            return save(c, typeCode, c.required("beginTime"), extra);
        }
        // one record for each child of the list; an edit (logId) stays the one record
        Object result = null;
        for (JsonElement child : children.getAsJsonArray()) {
            result = save(c, child.getAsLong(), typeCode, c.required("beginTime"), extra);
            if (c.number("logId") != null && c.number("logId") > 0) break;
        }
        return result;
    }

    /** milking/stock (GrowthLogApi.getMilkStock) -> ResultMilkStock: the stock given with the account's latest milking record ("0" before any). */
    Object milkStock(Call c) throws ApiError {
        Store.User user = c.user();
        String stock = "0";
        String latest = null;
        synchronized (store) {
            for (JsonObject r : records(user.id)) {
                if (r.get("typeCode").getAsInt() != MILKING) continue;
                JsonObject extra = com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
                String time = r.get("sortTime").getAsString();
                if (extra.has("stock") && (latest == null || time.compareTo(latest) >= 0)) {
                    latest = time;
                    stock = extra.get("stock").getAsString();
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("stockNum", stock);
        return result;
    }

    /**
     * daily/list and daily/getFeedLogList -> List<GrowStatisticRecord> of the child, newest first:
     * typeCode 0 is every record, a group code (4000) its group, any other code that code, and
     * 4500/4600/5200 also the weight/height/head records carrying that measure (chartCode); the
     * optional startTime/endTime ("yyyy-MM-dd[ HH:mm...]") bound sortTime; pageIndex (from 1) and
     * pageSize page the result.
     */
    Object list(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        int typeCode = c.has("typeCode") ? c.number("typeCode").intValue() : 0;
        String start = c.string("startTime");
        String end = c.string("endTime");
        int pageIndex = c.has("pageIndex") ? c.number("pageIndex").intValue() : 1;
        int pageSize = c.has("pageSize") ? c.number("pageSize").intValue() : Integer.MAX_VALUE;
        synchronized (store) {
            List<JsonObject> matched = new ArrayList<>();
            for (JsonObject r : records(user.id)) {
                int code = r.get("typeCode").getAsInt();
                String time = r.get("sortTime").getAsString();
                if (childId != null && childId != r.get("childId").getAsLong()) continue;
                if (typeCode != 0 && !ofType(typeCode, code) && chartCode(r, typeCode) == 0) continue;
                if (start != null && !start.isEmpty() && time.compareTo(start) < 0) continue;
                if (end != null && !end.isEmpty() && time.substring(0, Math.min(time.length(), end.length())).compareTo(end) > 0) continue;
                matched.add(r);
            }
            matched.sort((a, b) -> b.get("sortTime").getAsString().compareTo(a.get("sortTime").getAsString()));
            JsonArray out = new JsonArray();
            int from = Math.max(0, (pageIndex - 1)) * (pageSize == Integer.MAX_VALUE ? 0 : pageSize);
            for (int i = from; i < matched.size() && out.size() < pageSize; i++) {
                out.add(matched.get(i).deepCopy());
            }
            return out;
        }
    }

    /** The record types with a daily chart (GrowService.buildGraphs), in their order. */
    static final int[] CHART_CODES = {4001, 4002, 4003, 4004, 4100, 4200, 4300, 4400, WEIGHT, HEIGHT, EXPENSE};

    /** The chart code a stored record counts under (a weight/height/head record under the measures it carries), or 0. */
    private static int chartCode(JsonObject r, int chart) {
        int code = r.get("typeCode").getAsInt();
        if (code == WEIGHT_HEIGHT_HEAD) {
            JsonObject extra = com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
            String key = chart == WEIGHT || chart == HEIGHT || chart == HEAD_CIRCUMFERENCE ? GRAPH_KEYS[graphType(chart)] : null;
            return key != null && extra.has(key) && !extra.get(key).isJsonNull() ? chart : 0;
        }
        if (chart == 4100 || chart == 4200 || chart == 4300 || chart == EXPENSE) {
            return code / 100 * 100 == chart ? chart : 0;
        }
        return code == chart ? chart : 0;
    }

    /**
     * daily/graphOrder (GrowthLogApi.getGraphOrder) -> [ResultGraphOrder]: the charts of the
     * child's records under "typeCode" (0 all, a group code its group, else that code), each with
     * the day of its latest record as sortTime, the latest first.
     */
    Object graphOrders(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        int typeCode = c.has("typeCode") ? c.number("typeCode").intValue() : 0;
        List<JsonObject> orders = new ArrayList<>();
        synchronized (store) {
            for (int chart : CHART_CODES) {
                if (typeCode != 0 && !ofType(typeCode, chart)) continue;
                String latest = null;
                for (JsonObject r : records(user.id)) {
                    if (childId != null && childId != r.get("childId").getAsLong()) continue;
                    if (chartCode(r, chart) == 0) continue;
                    String time = r.get("sortTime").getAsString();
                    if (latest == null || time.compareTo(latest) > 0) latest = time;
                }
                if (latest != null) {
                    JsonObject order = new JsonObject();
                    order.addProperty("typeCode", chart);
                    order.addProperty("sortTime", latest.substring(0, 10));
                    orders.add(order);
                }
            }
        }
        orders.sort((a, b) -> b.get("sortTime").getAsString().compareTo(a.get("sortTime").getAsString()));
        JsonArray out = new JsonArray();
        orders.forEach(out::add);
        return out;
    }

    /**
     * daily/graph (GrowthLogApi.getDailyGraph) -> [ResultGraph] of chart "typeCode" for the days
     * startTime to endTime ("yyyy-MM-dd"): one point a day with records, time its latest record's
     * time; leftY the day's count (次), for expenses its sum (元), for weight/height its latest value
     * (kg/cm); rightY the day's duration (分钟) or amount (ml, 辅食 g).
     */
    Object dailyGraph(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        int chart = (int) LibraryEndpoints.required(c, "typeCode");
        String start = c.string("startTime");
        String end = c.string("endTime");
        boolean measure = chart == WEIGHT || chart == HEIGHT;
        Map<String, double[]> days = new java.util.TreeMap<>();
        Map<String, String> times = new LinkedHashMap<>();
        synchronized (store) {
            for (JsonObject r : records(user.id)) {
                if (childId != null && childId != r.get("childId").getAsLong()) continue;
                if (chartCode(r, chart) == 0) continue;
                String time = r.get("sortTime").getAsString();
                String day = time.substring(0, 10);
                if (start != null && !start.isEmpty() && day.compareTo(start.substring(0, 10)) < 0) continue;
                if (end != null && !end.isEmpty() && day.compareTo(end.substring(0, 10)) > 0) continue;
                JsonObject extra = com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
                double[] sums = days.computeIfAbsent(day, k -> new double[2]);
                boolean latest = times.get(day) == null || time.compareTo(times.get(day)) >= 0;
                if (measure) {
                    if (latest) sums[0] = Double.parseDouble(extra.get(chart == WEIGHT ? "weight" : "height").getAsString()) / (chart == WEIGHT ? 1000d : 10d);
                } else if (chart == EXPENSE) {
                    sums[0] += number(extra, "amount");
                } else {
                    sums[0] += 1;
                    if (chart == 4001) sums[1] += (number(extra, "leftTimeLen") + number(extra, "rightTimeLen")) / 60d;
                    else if (chart == 4200 || chart == 4300) sums[1] += number(extra, "total") / 60d;
                    else if (chart == 4400) sums[1] += number(extra, "totalTime") / 60d;
                    else sums[1] += number(extra, "total");
                }
                if (latest) times.put(day, time);
            }
        }
        JsonArray points = new JsonArray();
        for (Map.Entry<String, double[]> day : days.entrySet()) {
            JsonObject point = new JsonObject();
            point.addProperty("time", times.get(day.getKey()));
            point.addProperty("leftY", String.valueOf(Math.round(day.getValue()[0] * 100) / 100d));
            point.addProperty("rightY", String.valueOf(Math.round(day.getValue()[1] * 100) / 100d));
            points.add(point);
        }
        JsonObject graph = new JsonObject();
        graph.addProperty("typeCode", chart);
        graph.addProperty("leftUnit", chart == WEIGHT ? "kg" : chart == HEIGHT ? "cm" : chart == EXPENSE ? "元" : "次");
        graph.addProperty("rightUnit", chart == 4002 || chart == 4003 ? "ml" : chart == 4004 ? "g" : "分钟");
        graph.add("points", points);
        JsonArray out = new JsonArray();
        out.add(graph);
        return out;
    }

    /** A number field of a record's extra (absent, null or negative counts 0). */
    private static double number(JsonObject extra, String key) {
        if (!extra.has(key) || extra.get(key).isJsonNull()) return 0;
        double value = extra.get(key).getAsDouble();
        return value < 0 ? 0 : value;
    }

    /**
     * remind/card (GrowthLogApi.getGrowRemindCard) -> GrowRemindCard of the child's latest record
     * (cardId its logId, the content naming its tool and time), or no data before any record.
     */
    Object remindCard(Call c) throws ApiError {
        Store.User user = c.user();
        long childId = LibraryEndpoints.required(c, "childId");
        synchronized (store) {
            JsonObject latest = null;
            for (JsonObject r : records(user.id)) {
                if (childId != r.get("childId").getAsLong()) continue;
                if (latest == null || r.get("sortTime").getAsString().compareTo(latest.get("sortTime").getAsString()) > 0) latest = r;
            }
            if (latest == null) {
                return null;
            }
            int code = latest.get("typeCode").getAsInt();
            String name = "记录";
            for (Object[] t : TOOLS) {
                if ((int) t[0] == code) name = (String) t[2];
            }
            JsonObject card = new JsonObject();
            card.addProperty("cardId", latest.get("logId").getAsLong());
            card.addProperty("childId", childId);
            card.addProperty("cardContent", "上次" + name + "：" + latest.get("sortTime").getAsString());
            return card;
        }
    }

    /** daily/delete and daily/heightWeightHead/delete (deleteDailyLog) -> Void. */
    Object delete(Call c) throws ApiError {
        Store.User user = c.user();
        Long logId = c.number("logId");
        synchronized (store) {
            JsonObject r = find(user.id, logId);
            if (r == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "记录不存在");
            }
            records(user.id).remove(r);
            store.log("growth log " + logId + " deleted");
            return null;
        }
    }

    /**
     * daily/graphOrderIcon (GrowthLogApi.getGraphOrderIcons) -> [GraphOrderIcon]: the child's growth
     * charts (weight 4500, height 4600, head circumference 5200), each with the time of the child's
     * latest record of that measure as sortTime (null before any).
     */
    Object graphIcons(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        int[] codes = {WEIGHT, HEIGHT, HEAD_CIRCUMFERENCE};
        String[] names = {"体重", "身高", "头围"};
        String[] keys = {"weight", "height", "headCircumference"};
        JsonArray icons = new JsonArray();
        synchronized (store) {
            for (int i = 0; i < codes.length; i++) {
                String latest = null;
                for (JsonObject r : records(user.id)) {
                    if (r.get("typeCode").getAsInt() != WEIGHT_HEIGHT_HEAD) continue;
                    if (childId != null && childId != r.get("childId").getAsLong()) continue;
                    JsonObject extra = com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
                    if (!extra.has(keys[i]) || extra.get(keys[i]).isJsonNull()) continue;
                    String time = r.get("sortTime").getAsString();
                    if (latest == null || time.compareTo(latest) > 0) latest = time;
                }
                JsonObject icon = new JsonObject();
                icon.addProperty("typeCode", codes[i]);
                icon.addProperty("typeDesc", names[i]);
                icon.addProperty("sortTime", latest);
                icons.add(icon);
            }
        }
        return icons;
    }

    /**
     * daily/getGrowthData (GrowthLogApi.getGrowthConditionData) -> GrowConditionData: the child's
     * latest weight (kg), height and head circumference (cm), each {value, fromRecordDate}; null
     * where the child has no such record.
     */
    Object growthData(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        String[] keys = {"weight", "height", "headCircumference"};
        JsonObject data = new JsonObject();
        data.addProperty("childId", childId);
        synchronized (store) {
            for (String key : keys) {
                JsonObject latest = null;
                for (JsonObject r : records(user.id)) {
                    if (r.get("typeCode").getAsInt() != WEIGHT_HEIGHT_HEAD) continue;
                    if (childId != null && childId != r.get("childId").getAsLong()) continue;
                    JsonObject extra = com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
                    if (!extra.has(key) || extra.get(key).isJsonNull()) continue;
                    if (latest == null || r.get("sortTime").getAsString().compareTo(latest.get("recordsTime").getAsString()) > 0) latest = extra;
                }
                JsonObject dto = null;
                if (latest != null) {
                    dto = new JsonObject();
                    dto.addProperty("value", Double.parseDouble(latest.get(key).getAsString()) / ("weight".equals(key) ? 1000d : 10d));
                    dto.addProperty("fromRecordDate", latest.get("recordsTime").getAsString());
                }
                data.add(key + "DTO", dto);
            }
        }
        return data;
    }

    /**
     * daily/graph2 (GrowthLogApi.getGraph2) -> Graph2 of the child's weight (typeCode 4500 asked,
     * Graph2.typeCode 0, kg), height (4600, 1, cm) or head circumference (5200, 2, cm): one line of
     * its records, each point at the child's age in months on the record's day (from the birthday
     * sent), oldest first; before it the standard lines of the child's sex (gender 2 a girl) at the
     * table's ages up to the child's age today or at its latest record, and the conclusion of that
     * latest record (a warning below -2SD or above +2SD).
     */
    Object graph2(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        int asked = c.has("typeCode") ? c.number("typeCode").intValue() : WEIGHT;
        int typeCode = graphType(asked);
        Date birthday = parseDate(c.required("birthday"));
        String key = GRAPH_KEYS[typeCode];
        double divisor = typeCode == GRAPH_WEIGHT ? 1000d : 10d;
        synchronized (store) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject r : records(user.id)) {
                if (r.get("typeCode").getAsInt() != WEIGHT_HEIGHT_HEAD) continue;
                if (childId != null && childId != r.get("childId").getAsLong()) continue;
                JsonObject extra = com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
                if (!extra.has(key) || extra.get(key).isJsonNull()) continue;
                mine.add(r);
            }
            mine.sort((a, b) -> a.get("sortTime").getAsString().compareTo(b.get("sortTime").getAsString()));
            JsonArray points = new JsonArray();
            for (JsonObject r : mine) {
                JsonObject extra = com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
                String time = extra.get("recordsTime").getAsString();
                JsonObject point = new JsonObject();
                point.addProperty("pointId", r.get("logId").getAsLong());
                point.addProperty("recordsTime", time);
                point.addProperty("xValue", monthsBetween(birthday, parseDate(time)));
                point.addProperty("yValue", Double.parseDouble(extra.get(key).getAsString()) / divisor);
                points.add(point);
            }
            JsonObject line = new JsonObject();
            line.addProperty("lineType", LINE_RECORD);
            line.addProperty("name", GRAPH_NAMES[typeCode]);
            line.add("points", points);
            boolean girl = Long.valueOf(2).equals(c.number("gender"));
            JsonObject latest = points.size() == 0 ? null : points.get(points.size() - 1).getAsJsonObject();
            double shown = Math.max(monthsBetween(birthday, new Date()), latest == null ? 0 : latest.get("xValue").getAsDouble());
            JsonArray lines = new JsonArray();
            for (int i = 0; i < GrowthStandards.NAMES.length; i++) {
                JsonArray standard = new JsonArray();
                for (int a = 0; a < GrowthStandards.AGES.length && (a == 0 || GrowthStandards.AGES[a - 1] < shown); a++) {
                    JsonObject point = new JsonObject();
                    point.addProperty("xValue", GrowthStandards.AGES[a]);
                    point.addProperty("yValue", GrowthStandards.value(typeCode, girl, GrowthStandards.AGES[a], i));
                    standard.add(point);
                }
                JsonObject std = new JsonObject();
                std.addProperty("lineType", LINE_STANDARD);
                std.addProperty("name", GrowthStandards.NAMES[i]);
                std.add("points", standard);
                lines.add(std);
            }
            lines.add(line);
            JsonObject graph = new JsonObject();
            graph.addProperty("typeCode", typeCode);
            graph.addProperty("warnType", 0);
            if (latest != null) {
                int level = level(typeCode, girl, latest.get("xValue").getAsDouble(), latest.get("yValue").getAsDouble());
                graph.addProperty("conclusion", conclusion(typeCode, girl, level));
                graph.addProperty("warnType", warnType(level));
                graph.addProperty("warnText", warnType(level) == 1 ? line.get("name").getAsString() + (level == 0 ? "低于" : "高于") + "同龄标准的" + (level == 0 ? "-2SD" : "+2SD") + "，建议咨询儿科医生" : null);
            }
            graph.addProperty("yUnit", typeCode == GRAPH_WEIGHT ? "公斤" : "厘米");
            graph.addProperty("yShortUnit", typeCode == GRAPH_WEIGHT ? "kg" : "cm");
            graph.addProperty("xUnit", "月");
            graph.add("lines", lines);
            return graph;
        }
    }

    /** Graph2.typeCode of the typeCode asked: 4600 height, 5200 head circumference, else weight. */
    private static int graphType(int asked) {
        return asked == HEIGHT ? GRAPH_HEIGHT : asked == HEAD_CIRCUMFERENCE ? GRAPH_HEAD : GRAPH_WEIGHT;
    }

    /** Whether a record's (or chart's) code is of the typeCode asked: a group code (4000) its group, any other code that code. */
    private static boolean ofType(int typeCode, int code) {
        return typeCode % 100 == 0 ? code / 100 * 100 == typeCode : code == typeCode;
    }

    /** The number of standard lines (GrowthStandards.NAMES) at or under a value at this age, an index of LEVELS. */
    private static int level(int typeCode, boolean girl, double months, double value) {
        int level = 0;
        while (level < GrowthStandards.NAMES.length && value >= GrowthStandards.value(typeCode, girl, months, level)) level++;
        return level;
    }

    /** Graph2/GraphContent.Result warnType of a level: 1 (a warning) below -2SD or above +2SD, else 0. */
    private static int warnType(int level) {
        return level == 0 || level == LEVELS.length - 1 ? 1 : 0;
    }

    private static String conclusion(int typeCode, boolean girl, int level) {
        return GRAPH_NAMES[typeCode] + "处于同龄" + (girl ? "女孩" : "男孩") + "的" + LEVELS[level] + "水平";
    }

    /**
     * daily/graphContent (GrowthLogApi.getGraphContent) -> GraphContent of the account's record
     * "pointId": its weight (typeCode 4500), height (4600) or head circumference (5200) assessed at
     * the age from "birthday" against the standard lines of the sex sent (result, its id the
     * record's), the articles kept for that measure (addGraphArticle) and the feedback questions,
     * left out once the account gave feedback on the record.
     */
    Object graphContent(Call c) throws ApiError {
        Store.User user = c.user();
        Long pointId = c.number("pointId");
        int asked = c.has("typeCode") ? c.number("typeCode").intValue() : WEIGHT;
        int typeCode = graphType(asked);
        String key = GRAPH_KEYS[typeCode];
        boolean girl = Long.valueOf(2).equals(c.number("gender"));
        Date birthday = parseDate(c.required("birthday"));
        synchronized (store) {
            JsonObject r = find(user.id, pointId);
            JsonObject extra = r == null ? null : com.google.gson.JsonParser.parseString(r.get("extra").getAsString()).getAsJsonObject();
            if (extra == null || !extra.has(key) || extra.get(key).isJsonNull()) {
                throw new ApiError(Codes.BAD_PARAMETER, "记录不存在");
            }
            double months = monthsBetween(birthday, parseDate(extra.get("recordsTime").getAsString()));
            double value = Double.parseDouble(extra.get(key).getAsString()) / (typeCode == GRAPH_WEIGHT ? 1000d : 10d);
            int level = level(typeCode, girl, months, value);
            String unit = typeCode == GRAPH_WEIGHT ? "kg" : "cm";
            JsonObject result = new JsonObject();
            result.addProperty("id", pointId);
            result.addProperty("conclusion", conclusion(typeCode, girl, level));
            result.addProperty("description", "按世界卫生组织儿童生长标准，" + months + "月龄" + (girl ? "女孩" : "男孩") + "的中位数为"
                    + GrowthStandards.value(typeCode, girl, months, 2) + unit + "，-2SD至+2SD为" + GrowthStandards.value(typeCode, girl, months, 0) + "–"
                    + GrowthStandards.value(typeCode, girl, months, 4) + unit + "；宝宝为" + value + unit + "。");
            result.addProperty("warnType", warnType(level));
            JsonArray contents = new JsonArray();
            for (JsonObject a : graphArticles) {
                if (a.get("typeCode").getAsInt() == asked) contents.add(a);
            }
            JsonArray questions = new JsonArray();
            boolean answered = false;
            for (JsonObject f : feedback.computeIfAbsent(user.id, k -> new ArrayList<>())) {
                answered |= f.get("resultId").getAsLong() == pointId;
            }
            for (int q = 0; q < FEEDBACK.length && !answered; q++) {
                JsonObject question = new JsonObject();
                question.addProperty("id", q + 1);
                question.addProperty("title", FEEDBACK[q][0]);
                JsonArray options = new JsonArray();
                for (int o = 1; o < FEEDBACK[q].length; o++) {
                    JsonObject option = new JsonObject();
                    option.addProperty("id", (q + 1) * 10 + o);
                    option.addProperty("title", FEEDBACK[q][o]);
                    options.add(option);
                }
                question.add("options", options);
                questions.add(question);
            }
            JsonObject content = new JsonObject();
            content.add("result", result);
            content.add("contentList", contents);
            content.add("feedbackList", questions);
            return content;
        }
    }

    /** Keeps an article (GraphContent.Content, contentType 1) shown with the assessments of typeCode 4500, 4600 or 5200. */
    public void addGraphArticle(int typeCode, String title, String coverImg, String linkUrl) {
        JsonObject article = new JsonObject();
        synchronized (store) {
            article.addProperty("contentId", graphArticles.size() + 1);
            article.addProperty("typeCode", typeCode);
            article.addProperty("title", title);
            article.addProperty("coverImg", coverImg);
            article.addProperty("contentType", 1);
            article.addProperty("linkUrl", linkUrl);
            graphArticles.add(article);
        }
    }

    /**
     * daily/graphFeedbackAdd (GrowthLogApi.addGraphFeedback) -> Void: keeps the account's feedback
     * on the assessment "resultId" (question "optionId", its options "optionIds", the text "content").
     */
    Object addGraphFeedback(Call c) throws ApiError {
        Store.User user = c.user();
        long question = LibraryEndpoints.required(c, "optionId");
        if (question < 1 || question > FEEDBACK.length) {
            throw new ApiError(Codes.BAD_PARAMETER, "反馈问题不存在");
        }
        JsonObject f = fields(c, "childId", "assessType", "optionId", "optionIds", "content");
        f.addProperty("resultId", LibraryEndpoints.required(c, "resultId"));
        synchronized (store) {
            feedback.computeIfAbsent(user.id, k -> new ArrayList<>()).add(f);
            store.log("growth assessment " + f.get("resultId") + " feedback " + question);
            return null;
        }
    }

    /**
     * growup/getCalendarData (GrowthLogApi.getCalendarEventDates) -> the days ("yyyy-MM-dd") from
     * eventDateStart to eventDateEnd on which the child has moments (flag 1) or records (flag 2, of
     * "typeCode" as daily/list counts it), in order.
     */
    Object calendarDays(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        int typeCode = c.has("typeCode") ? c.number("typeCode").intValue() : 0;
        String start = c.required("eventDateStart");
        String end = c.required("eventDateEnd");
        boolean ofMoments = LibraryEndpoints.intParam(c, "flag", 2) == 1;
        java.util.TreeSet<String> days = new java.util.TreeSet<>();
        synchronized (store) {
            for (JsonObject r : ofMoments ? moments.computeIfAbsent(user.id, k -> new ArrayList<>()) : records(user.id)) {
                String day = r.get(ofMoments ? "recordTime" : "sortTime").getAsString().substring(0, 10);
                int code = ofMoments ? 0 : r.get("typeCode").getAsInt();
                if (childId != null && childId != r.get("childId").getAsLong()) continue;
                if (!ofMoments && typeCode > 0 && !ofType(typeCode, code) && chartCode(r, typeCode) == 0) continue;
                if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) days.add(day);
            }
        }
        JsonArray out = new JsonArray();
        days.forEach(out::add);
        return out;
    }

    /** drugInfo/list (getDrugInfoList) -> List<Medicine> of the account, paged from pageIndex 1. */
    Object drugList(Call c) throws ApiError {
        Store.User user = c.user();
        int pageIndex = c.has("pageIndex") ? c.number("pageIndex").intValue() : 1;
        int pageSize = c.has("pageSize") ? c.number("pageSize").intValue() : Integer.MAX_VALUE;
        synchronized (store) {
            List<JsonObject> all = drugs.computeIfAbsent(user.id, k -> new ArrayList<>());
            JsonArray out = new JsonArray();
            long from = (long) Math.max(0, pageIndex - 1) * pageSize;
            for (long i = from; i < all.size() && out.size() < pageSize; i++) {
                out.add(all.get((int) i).deepCopy());
            }
            return out;
        }
    }

    /** drugInfo/addOrEdit (saveDrugInfo) -> Void; with an id it edits that medicine. */
    Object saveDrug(Call c) throws ApiError {
        Store.User user = c.user();
        String name = c.required("drugName");
        Long id = c.number("id");
        synchronized (store) {
            List<JsonObject> all = drugs.computeIfAbsent(user.id, k -> new ArrayList<>());
            JsonObject drug = null;
            for (JsonObject d : all) {
                if (id != null && d.get("id").getAsLong() == id) drug = d;
            }
            if (drug == null) {
                if (id != null) throw new ApiError(Codes.BAD_PARAMETER, "药品不存在");
                drug = new JsonObject();
                drug.addProperty("id", nextDrugId++);
                all.add(drug);
            }
            drug.addProperty("drugName", name);
            drug.addProperty("dosage", c.string("dosage"));
            drug.addProperty("effect", c.string("effect"));
            return null;
        }
    }

    /** drugInfo/deleted (deleteDrugInfo) -> Void. */
    Object deleteDrug(Call c) throws ApiError {
        Store.User user = c.user();
        Long id = c.number("id");
        synchronized (store) {
            if (!drugs.computeIfAbsent(user.id, k -> new ArrayList<>()).removeIf(d -> id != null && d.get("id").getAsLong() == id)) {
                throw new ApiError(Codes.BAD_PARAMETER, "药品不存在");
            }
            return null;
        }
    }

    private Object save(Call c, int typeCode, String time, JsonObject extra) throws ApiError {
        return save(c, c.number("childId"), typeCode, time, extra);
    }

    private Object save(Call c, Long childId, int typeCode, String time, JsonObject extra) throws ApiError {
        Store.User user = c.user();
        if (childId == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 childId");
        }
        parseDate(time);
        Long logId = c.number("logId");
        synchronized (store) {
            JsonObject r;
            if (logId != null && logId > 0) {
                r = find(user.id, logId);
                if (r == null) {
                    throw new ApiError(Codes.BAD_PARAMETER, "记录不存在");
                }
            } else {
                logId = nextLogId++;
                r = new JsonObject();
                r.addProperty("id", logId);
                r.addProperty("logId", logId);
                records(user.id).add(r);
            }
            r.addProperty("childId", childId);
            r.addProperty("typeCode", typeCode);
            r.addProperty("typeDesc", c.has("typeDesc") ? c.string("typeDesc") : null);
            r.addProperty("imgUrl", (String) null);
            r.addProperty("sortTime", time.length() >= 16 ? time.substring(0, 16) : time + " 00:00".substring(0, Math.max(0, 16 - time.length())));
            r.addProperty("extra", extra.toString());
            store.log("growth log " + logId + " type " + typeCode + " saved for child " + childId);
            JsonObject result = new JsonObject();
            result.addProperty("logId", logId);
            return result;
        }
    }

    private static int typeCode(Call c) throws ApiError {
        Long code = c.number("typeCode");
        if (code == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 typeCode");
        }
        return code.intValue();
    }

    private static JsonObject fields(Call c, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            JsonElement e = c.params.get(key);
            if (e != null && !e.isJsonNull()) {
                out.add(key, e.deepCopy());
            }
        }
        return out;
    }

    private JsonObject find(long userId, Long logId) {
        for (JsonObject r : records(userId)) {
            if (logId != null && r.get("logId").getAsLong() == logId) {
                return r;
            }
        }
        return null;
    }

    private List<JsonObject> records(long userId) {
        return records.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    static Date parseDate(String text) throws ApiError {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            if (text != null && text.length() == pattern.length()) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
                    f.setLenient(false);
                    return f.parse(text);
                } catch (ParseException ignored) {
                    // next pattern
                }
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "时间格式错误 " + text);
    }

    /** Age in months, to two decimals, counting a month as 365.25/12 days. */
    static double monthsBetween(Date from, Date to) {
        double days = (to.getTime() - from.getTime()) / 86400000d;
        return Math.round(days / DAYS_PER_MONTH * 100) / 100d;
    }

    /**
     * Publishes an expert's advice for children aged fromMonth (included) to toMonth (excluded)
     * months (ExpertAdvice type 1, "专家建议").
     */
    public void addExpertAdvice(int fromMonth, int toMonth, String expertName, String summary, String content) {
        JsonObject expert = new JsonObject();
        expert.addProperty("id", advice.size() + 1);
        expert.addProperty("expertName", expertName);
        expert.addProperty("summary", summary);
        JsonObject modelContent = new JsonObject();
        modelContent.addProperty("content", content);
        modelContent.add("articleCertificationExpertBean", expert);
        JsonObject item = new JsonObject();
        item.addProperty("type", 1);
        item.add("modelContent", modelContent);
        item.addProperty("fromMonth", fromMonth);
        item.addProperty("toMonth", toMonth);
        synchronized (store) {
            advice.add(item);
        }
    }

    /**
     * growup/expertAdvice/getAppExpertAdvice (GrowthLogApi.getExpertAdvice) -> ExpertAdvice for the
     * age in months today of the account's child "childId", or no data when no advice covers that
     * age or no child is given; a child of another account is refused.
     */
    Object expertAdvice(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        if (childId == null) {
            return null;
        }
        String birthday = null;
        synchronized (store) {
            for (JsonElement e : user.children) {
                JsonObject child = e.getAsJsonObject();
                if (child.get("id").getAsLong() == childId) {
                    birthday = child.get("birthday").getAsString();
                }
            }
            if (birthday == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "宝宝不存在");
            }
            double months = monthsBetween(parseDate(birthday.substring(0, 10)), new Date());
            for (JsonObject item : advice) {
                if (months >= item.get("fromMonth").getAsInt() && months < item.get("toMonth").getAsInt()) {
                    return item;
                }
            }
        }
        return null;
    }

    /** clock/remind/list (GrowthLogApi.getAlarmClockList) -> the account's reminders, one page, newest first. */
    Object clockList(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            List<JsonObject> mine = new ArrayList<>(clocks.computeIfAbsent(user.id, k -> new ArrayList<>()));
            java.util.Collections.reverse(mine);
            JsonArray page = new JsonArray();
            for (JsonObject clock : LibraryEndpoints.page(mine, LibraryEndpoints.intParam(c, "pageIndex", 1), LibraryEndpoints.intParam(c, "pageSize", 20))) {
                page.add(clock);
            }
            return page;
        }
    }

    /**
     * clock/remind/addOrEdit (saveAlarmClock) -> the saved AlarmClock; without "id" a new one, with
     * it the account's reminder of that id, all fields replaced. A reminder needs its content.
     */
    Object saveClock(Call c) throws ApiError {
        Store.User user = c.user();
        String content = c.required("content");
        synchronized (store) {
            List<JsonObject> mine = clocks.computeIfAbsent(user.id, k -> new ArrayList<>());
            JsonObject clock;
            Long id = c.number("id");
            if (id == null) {
                clock = new JsonObject();
                clock.addProperty("id", nextClockId++);
                clock.addProperty("userId", user.id);
                mine.add(clock);
            } else {
                clock = LibraryEndpoints.find(mine, id, "提醒不存在");
            }
            clock.addProperty("content", content);
            clock.addProperty("typeCode", c.has("typeCode") ? c.number("typeCode").intValue() : -1);
            clock.addProperty("parentType", LibraryEndpoints.intParam(c, "parentType", -1));
            clock.addProperty("model", LibraryEndpoints.intParam(c, "model", 1));
            clock.addProperty("enabled", Boolean.parseBoolean(c.string("enabled")));
            clock.addProperty("weekTime", LibraryEndpoints.intParam(c, "weekTime", 0));
            clock.addProperty("addCalendar", Boolean.parseBoolean(c.string("addCalendar")));
            clock.addProperty("beginTime", c.string("beginTime"));
            clock.addProperty("intervalTime", LibraryEndpoints.intParam(c, "intervalTime", 0));
            return clock;
        }
    }

    /** clock/remind/deleted: removes the account's reminder "id". */
    Object deleteClock(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            List<JsonObject> mine = clocks.computeIfAbsent(user.id, k -> new ArrayList<>());
            mine.remove(LibraryEndpoints.find(mine, LibraryEndpoints.required(c, "id"), "提醒不存在"));
            return null;
        }
    }

    /** clock/remind/enable: switches the account's reminder "id" on or off ("enabled"). */
    Object enableClock(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            JsonObject clock = LibraryEndpoints.find(clocks.computeIfAbsent(user.id, k -> new ArrayList<>()),
                    LibraryEndpoints.required(c, "id"), "提醒不存在");
            clock.addProperty("enabled", Boolean.parseBoolean(c.required("enabled")));
            return null;
        }
    }

    /** childGrowthLog/icons (GrowthLogApi.getToolCategories) -> the tools under "parentCode" (the top ones without it), each with its sub-tools. */
    Object tools(Call c) throws ApiError {
        int parent = LibraryEndpoints.intParam(c, "parentCode", 0);
        JsonArray list = new JsonArray();
        for (Object[] t : TOOLS) {
            if ((int) t[1] == parent) {
                list.add(tool((int) t[0], c));
            }
        }
        return list;
    }

    /** childGrowthLog/icons/byTypeCode (getToolCategoryByTypeCode) -> GrowToolCategory "typeCode" with its sub-tools (childTypeList). */
    Object tool(Call c) throws ApiError {
        return tool((int) LibraryEndpoints.required(c, "typeCode"), c);
    }

    private JsonObject tool(int typeCode, Call c) throws ApiError {
        JsonObject tool = null;
        JsonArray children = new JsonArray();
        int sort = 0;
        for (Object[] t : TOOLS) {
            JsonObject item = new JsonObject();
            item.addProperty("typeCode", (int) t[0]);
            item.addProperty("parentCode", (int) t[1]);
            item.addProperty("typeDesc", (String) t[2]);
            item.addProperty("linkUrl", recordLink((int) t[0]));
            item.addProperty("tag", LibraryEndpoints.intParam(c, "location", 2));
            item.addProperty("sort", sort++);
            if ((int) t[0] == typeCode) {
                tool = item;
            } else if ((int) t[1] == typeCode) {
                children.add(item);
            }
        }
        if (tool == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "没有这个工具 " + typeCode);
        }
        tool.add("childTypeList", children);
        return tool;
    }

    /**
     * The app link (WebNavigator: yeemiao://app plus the route path, the query the screen's
     * extras) that opens a tool's record screen the way GrowRouter.openRecord does: the route of
     * its category (the weight/height/head page 5000 for those three), "type" the category.
     */
    static String recordLink(int typeCode) {
        int type = typeCode / 100 * 100;
        int page = type == WEIGHT || type == HEIGHT || type == HEAD_CIRCUMFERENCE ? WEIGHT_HEIGHT_HEAD : type;
        return "yeemiao://app/grow/activity/record/" + page + "?type=" + type;
    }

    /**
     * moment/add (GrowthLogApi.addMoment) -> the GrowMomentRecord kept for the account's child; a
     * moment needs content, a tag or a picture; its pictures (upload keys) are kept at the address they are served at.
     */
    Object addMoment(Call c) throws ApiError {
        Store.User user = c.user();
        long childId = LibraryEndpoints.required(c, "childId");
        String recordTime = c.required("recordTime");
        parseDate(recordTime);
        JsonElement resources = c.has("resources") ? com.google.gson.JsonParser.parseString(c.string("resources")) : null;
        boolean pictures = resources != null && resources.isJsonArray() && resources.getAsJsonArray().size() > 0;
        String content = c.string("content");
        if ((content == null || content.isEmpty()) && c.string("tagDesc") == null && !pictures) {
            throw new ApiError(Codes.BAD_PARAMETER, "记录内容不能为空");
        }
        synchronized (store) {
            JsonObject moment = new JsonObject();
            moment.addProperty("id", nextMomentId++);
            moment.addProperty("childId", childId);
            moment.addProperty("content", content);
            moment.addProperty("recordTime", recordTime);
            moment.addProperty("createTime", LibraryEndpoints.now());
            moment.addProperty("relation", c.string("relation"));
            moment.addProperty("tagDesc", c.string("tagDesc"));
            moment.addProperty("tagImg", c.string("tagImg"));
            moment.addProperty("address", c.string("address"));
            JsonArray albums = new JsonArray();
            if (pictures) {
                for (JsonElement r : resources.getAsJsonArray()) {
                    JsonObject album = new JsonObject();
                    JsonObject res = r.getAsJsonObject();
                    album.addProperty("resUrl", c.fileUrl(LibraryEndpoints.str(res, "resUrl")));
                    albums.add(album);
                }
            }
            moment.add("resources", albums);
            moments.computeIfAbsent(user.id, k -> new ArrayList<>()).add(moment);
            return moment;
        }
    }

    /** moment/list (getMomentRecords) -> the child's moments recorded between startTime and endTime (when sent), newest first, one page. */
    Object momentList(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        String from = c.string("startTime");
        String to = c.string("endTime");
        synchronized (store) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : moments.computeIfAbsent(user.id, k -> new ArrayList<>())) {
                String day = m.get("recordTime").getAsString().substring(0, 10);
                if (childId != null && childId != m.get("childId").getAsLong()) continue;
                if (from != null && !from.isEmpty() && day.compareTo(from.substring(0, 10)) < 0) continue;
                if (to != null && !to.isEmpty() && day.compareTo(to.substring(0, 10)) > 0) continue;
                mine.add(m);
            }
            mine.sort((a, b) -> b.get("recordTime").getAsString().compareTo(a.get("recordTime").getAsString()));
            JsonArray page = new JsonArray();
            for (JsonObject m : LibraryEndpoints.page(mine, LibraryEndpoints.intParam(c, "pageIndex", 1), LibraryEndpoints.intParam(c, "pageSize", 20))) {
                page.add(m);
            }
            return page;
        }
    }

    /** moment/deleted: removes the account's moment "id". */
    Object deleteMoment(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            List<JsonObject> mine = moments.computeIfAbsent(user.id, k -> new ArrayList<>());
            mine.remove(LibraryEndpoints.find(mine, LibraryEndpoints.required(c, "id"), "记录不存在"));
            return null;
        }
    }

    /** memorabilia/detail (ApiClient.getGrowRecord) -> the account's moment "id" as GrowRecord reads it. */
    Object memorabilia(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            JsonObject m = LibraryEndpoints.find(moments.computeIfAbsent(user.id, k -> new ArrayList<>()),
                    LibraryEndpoints.required(c, "id"), "记录不存在");
            JsonObject r = new JsonObject();
            r.add("eventId", m.get("id"));
            r.add("childId", m.get("childId"));
            r.add("createTime", m.get("createTime"));
            r.addProperty("eventDate", m.get("recordTime").getAsString().substring(0, 10));
            r.add("tag", m.get("tagDesc"));
            r.add("tagImg", m.get("tagImg"));
            r.add("comment", m.get("content"));
            r.add("relation", m.get("relation"));
            r.add("resource", m.get("resources"));
            r.add("appLocation", m.get("address"));
            return r;
        }
    }
}
