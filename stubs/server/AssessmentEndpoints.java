package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's answers to the assessment calls of the app
 * (com.evrodor.module.base.model.assessment.AssessmentApi, paths assess/...). The projects are what
 * addProject has published (a test or a run adds them); each question's options carry a "score"
 * that the app doesn't read. assess/question/next hands out a project's questions one by one and,
 * after the last answer, totals the scores of the options answered into a result: kept in the
 * account's history (assess/user/historyGroupByChild/list) and shown at the result page whose
 * address it returns (resultUrl, served here as assess/result?resultId=N).
 */
public class AssessmentEndpoints {

    private final BackendServer server;
    private final Store store;
    private long nextResultId = 1;
    /** projectId -> project (Assessment fields plus "questions": AssessmentQuestion fields). */
    private final Map<Long, JsonObject> projects = new LinkedHashMap<>();
    /** resultId -> result (AssessmentRecord.AssessmentDetail fields plus userId, childId, score, maxScore). */
    private final Map<Long, JsonObject> results = new LinkedHashMap<>();

    AssessmentEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store();
    }

    static AssessmentEndpoints register(BackendServer server) {
        AssessmentEndpoints e = new AssessmentEndpoints(server);
        server.post("assess/project/list", e::projectList);
        server.post("assess/project/detail", e::projectDetail);
        server.post("assess/project/itemDetail", e::itemDetail);
        server.post("assess/question/next", e::nextQuestion);
        server.post("assess/user/childAgeRange/valid", e::validChildAgeRange);
        server.post("assess/user/historyGroupByChild/list", e::history);
        server.post("assess/user/getGrowDetails", e::growDetails);
        server.raw("assess/result", e::resultPage);
        return e;
    }

    /**
     * Publishes a project: Assessment fields (id, assessType, version, title, displayType ...) and
     * "questions", a list of AssessmentQuestion fields whose options each have a "score".
     */
    public void addProject(JsonObject project) {
        synchronized (store) {
            JsonObject p = project.deepCopy();
            JsonArray questions = p.has("questions") ? p.getAsJsonArray("questions") : new JsonArray();
            p.addProperty("questionTotalNum", questions.size());
            projects.put(p.get("id").getAsLong(), p);
        }
    }

    /** assess/project/list (listProjects) -> List<Assessment> of the displayType asked (all when absent). */
    Object projectList(Call c) throws ApiError {
        Store.User user = c.user();
        Long displayType = c.number("displayType");
        synchronized (store) {
            JsonArray out = new JsonArray();
            for (JsonObject p : projects.values()) {
                if (displayType != null && p.has("displayType") && p.get("displayType").getAsLong() != displayType) continue;
                out.add(summary(p, user.id));
            }
            return out;
        }
    }

    /** assess/project/detail (getProjectDetail: the id is sent under the key "") -> Assessment. */
    Object projectDetail(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            return summary(project(c.has("") ? c.number("") : c.number("id"), c), user.id);
        }
    }

    /**
     * assess/project/itemDetail (getItemDetail: the project id is sent under the key "") ->
     * ResultAttributeList: the projects that the project's "itemIds" name, each finished
     * (assessState 2) once the child has a result of it. generateResultUrl, to which the app
     * appends "&pid=" and an item's id, is the result page of the child's latest result of that item.
     */
    Object itemDetail(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        synchronized (store) {
            JsonObject p = project(c.number(""), c);
            child(user, childId);
            JsonArray items = new JsonArray();
            if (p.has("itemIds")) {
                for (JsonElement e : p.getAsJsonArray("itemIds")) {
                    JsonObject item = projects.get(e.getAsLong());
                    if (item == null) continue;
                    JsonObject out = new JsonObject();
                    out.add("id", item.get("id"));
                    out.addProperty("title", LibraryEndpoints.str(item, "title"));
                    out.addProperty("remark", LibraryEndpoints.str(item, "remark"));
                    out.addProperty("iconImg", LibraryEndpoints.str(item, "coverImg"));
                    out.addProperty("assessType", item.has("assessType") ? item.get("assessType").getAsInt() : 0);
                    out.addProperty("assessState", latest(user.id, childId, item.get("id").getAsLong()) != null ? 2 : 0);
                    items.add(out);
                }
            }
            JsonObject out = new JsonObject();
            out.add("id", p.get("id"));
            out.addProperty("title", LibraryEndpoints.str(p, "title"));
            out.addProperty("remark", LibraryEndpoints.str(p, "remark"));
            out.addProperty("version", p.has("version") ? p.get("version").getAsInt() : 0);
            out.addProperty("assessType", p.has("assessType") ? p.get("assessType").getAsInt() : 0);
            out.addProperty("generateResultUrl", server.baseUrl() + "/assess/result?childId=" + childId);
            out.add("itemList", items);
            return out;
        }
    }

    /**
     * assess/question/next (getNextQuestion) -> ResultAssessment. Without questionId, or with
     * renew, the first question; else the question after questionId. After the last one, the
     * answers (answerList: num + the option nums, comma-separated) are scored, the result kept and
     * its resultUrl returned with no nextQuestion.
     */
    Object nextQuestion(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        if (childId == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 childId");
        }
        synchronized (store) {
            JsonObject p = project(c.number("projectId"), c);
            JsonArray questions = p.getAsJsonArray("questions");
            Long questionId = c.number("questionId");
            boolean renew = "true".equals(c.string("renew"));
            int next = 0;
            if (questionId != null && !renew) {
                next = -1;
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).getAsJsonObject().get("id").getAsLong() == questionId) next = i + 1;
                }
                if (next < 0) throw new ApiError(Codes.BAD_PARAMETER, "题目不存在");
            }
            JsonObject out = new JsonObject();
            out.addProperty("total", questions.size());
            if (next < questions.size()) {
                JsonObject q = questions.get(next).getAsJsonObject().deepCopy();
                for (JsonElement o : q.getAsJsonArray("options")) {
                    o.getAsJsonObject().remove("score");
                }
                q.addProperty("indexNum", next);
                out.addProperty("progress", next + 1);
                out.add("nextQuestion", q);
                return out;
            }
            JsonObject result = score(p, c.params.get("answerList"));
            long resultId = nextResultId++;
            result.addProperty("userId", user.id);
            result.addProperty("childId", childId);
            result.addProperty("projectId", p.get("id").getAsLong());
            result.addProperty("progress", 100);
            result.addProperty("assessType", p.has("assessType") ? p.get("assessType").getAsInt() : 0);
            result.addProperty("assessTitle", p.has("title") ? p.get("title").getAsString() : null);
            result.addProperty("assessDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
            result.addProperty("assessMonthAge", monthAge(child(user, childId)));
            result.addProperty("resultUrl", server.baseUrl() + "/assess/result?resultId=" + resultId);
            results.put(resultId, result);
            store.log("assessment " + p.get("id").getAsLong() + " answered for child " + childId + ": " + result.get("score").getAsInt() + "/" + result.get("maxScore").getAsInt());
            out.addProperty("progress", questions.size());
            out.add("nextQuestion", null);
            out.addProperty("resultUrl", result.get("resultUrl").getAsString());
            return out;
        }
    }

    /** assess/user/childAgeRange/valid (getValidChildAgeRange) -> ResultValidChild: the child's age in whole months. */
    Object validChildAgeRange(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            JsonObject child = child(user, c.number("childId"));
            JsonObject out = new JsonObject();
            out.addProperty("growUpMonth", months(child));
            return out;
        }
    }

    /** assess/user/historyGroupByChild/list (listHistoryByChild) -> List<AssessmentRecord>, one per child with results of that assessType. */
    Object history(Call c) throws ApiError {
        Store.User user = c.user();
        Long assessType = c.number("assessType");
        synchronized (store) {
            JsonArray out = new JsonArray();
            for (JsonElement e : user.children) {
                JsonObject child = e.getAsJsonObject();
                JsonArray mine = new JsonArray();
                for (JsonObject r : results.values()) {
                    if (r.get("userId").getAsLong() != user.id || r.get("childId").getAsLong() != child.get("id").getAsLong()) continue;
                    if (assessType != null && r.get("assessType").getAsLong() != assessType) continue;
                    mine.add(r.deepCopy());
                }
                if (mine.size() == 0) continue;
                JsonObject record = new JsonObject();
                record.addProperty("headUrl", child.has("headUrl") && !child.get("headUrl").isJsonNull() ? child.get("headUrl").getAsString() : null);
                record.addProperty("gender", child.has("gender") ? child.get("gender").getAsInt() : 0);
                record.addProperty("name", child.has("name") && !child.get("name").isJsonNull() ? child.get("name").getAsString() : null);
                record.addProperty("monthAge", monthAge(child));
                record.add("childHistoryAssessResult", mine);
                out.add(record);
            }
            return out;
        }
    }

    /**
     * assess/user/getGrowDetails (GrowthLogApi.getGrowEvaluationDetails) -> [GrowEvaluationDetails]:
     * for each project, the child's latest result (projectId, assessType, version, resultUrl,
     * assessDate); a project the child hasn't taken is listed with the project's own
     * "neverAssessContent" when it has one.
     */
    Object growDetails(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("childId");
        synchronized (store) {
            JsonArray out = new JsonArray();
            for (JsonObject p : projects.values()) {
                JsonObject latest = latest(user.id, childId, p.get("id").getAsLong());
                String never = LibraryEndpoints.str(p, "neverAssessContent");
                if (latest == null && never == null) continue;
                JsonObject d = new JsonObject();
                d.add("projectId", p.get("id"));
                d.addProperty("assessType", p.has("assessType") ? p.get("assessType").getAsInt() : 0);
                d.addProperty("version", p.has("version") ? p.get("version").getAsInt() : 0);
                if (latest == null) {
                    d.addProperty("neverAssessContent", never);
                } else {
                    d.add("resultUrl", latest.get("resultUrl"));
                    d.add("assessDate", latest.get("assessDate"));
                }
                out.add(d);
            }
            return out;
        }
    }

    void resultPage(HttpExchange exchange, byte[] body) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject result = null;
        Map<String, Long> ids = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    if (eq > 0) ids.put(pair.substring(0, eq), Long.parseLong(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")));
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
        }
        synchronized (store) {
            if (ids.containsKey("resultId")) {
                result = results.get(ids.get("resultId"));
            } else if (ids.containsKey("childId") && ids.containsKey("pid")) {
                // an attribute list's result link: the child's latest result of the item pid
                for (JsonObject r : results.values()) {
                    if (r.get("childId").getAsLong() == ids.get("childId") && r.get("projectId").getAsLong() == ids.get("pid")) result = r;
                }
            }
        }
        if (result == null) {
            BackendServer.send(exchange, 404, "text/plain; charset=UTF-8", "no result".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><body><h1>" + escape(result.get("assessTitle").isJsonNull() ? "" : result.get("assessTitle").getAsString())
                + "</h1><p id=\"score\">" + result.get("score").getAsInt() + "/" + result.get("maxScore").getAsInt() + "</p></body></html>";
        BackendServer.send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The scores of the options answered (answer: option nums, comma-separated), and the most the questions allow. */
    private static JsonObject score(JsonObject project, JsonElement answerList) {
        Map<Integer, String> answers = new LinkedHashMap<>();
        if (answerList != null && answerList.isJsonArray()) {
            for (JsonElement e : answerList.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                answers.put(a.get("num").getAsInt(), a.has("answer") && !a.get("answer").isJsonNull() ? a.get("answer").getAsString() : "");
            }
        }
        int score = 0;
        int max = 0;
        for (JsonElement qe : project.getAsJsonArray("questions")) {
            JsonObject q = qe.getAsJsonObject();
            boolean single = q.has("optionType") && q.get("optionType").getAsInt() == 1;
            List<String> chosen = new ArrayList<>();
            String answer = answers.get(q.get("questionNum").getAsInt());
            if (answer != null) {
                for (String num : answer.split(",")) {
                    if (!num.trim().isEmpty()) chosen.add(num.trim());
                }
            }
            int best = 0;
            int all = 0;
            for (JsonElement oe : q.getAsJsonArray("options")) {
                JsonObject o = oe.getAsJsonObject();
                int s = o.has("score") ? o.get("score").getAsInt() : 0;
                best = Math.max(best, s);
                all += Math.max(0, s);
                if (chosen.contains(o.get("num").getAsString())) score += s;
            }
            max += single ? best : all;
        }
        JsonObject out = new JsonObject();
        out.addProperty("score", score);
        out.addProperty("maxScore", max);
        return out;
    }

    /** The child's latest result of the project, or null. */
    private JsonObject latest(long userId, Long childId, long projectId) {
        JsonObject latest = null;
        for (JsonObject r : results.values()) {
            if (r.get("userId").getAsLong() == userId && childId != null && r.get("childId").getAsLong() == childId
                    && r.get("projectId").getAsLong() == projectId) latest = r;
        }
        return latest;
    }

    private JsonObject summary(JsonObject p, long userId) {
        JsonObject out = p.deepCopy();
        out.remove("questions");
        int count = 0;
        for (JsonObject r : results.values()) {
            if (r.get("userId").getAsLong() == userId && p.get("title") != null && r.get("assessTitle").equals(p.get("title"))) count++;
        }
        out.addProperty("userHistoryCount", count);
        return out;
    }

    private JsonObject project(Long id, Call c) throws ApiError {
        JsonObject p = id == null ? null : projects.get(id);
        if (p == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "评估项目不存在");
        }
        Long version = c.number("version");
        if (version != null && p.has("version") && p.get("version").getAsLong() != version) {
            throw new ApiError(Codes.BAD_PARAMETER, "评估项目版本不存在");
        }
        return p;
    }

    private static JsonObject child(Store.User user, Long childId) throws ApiError {
        JsonObject child = AppointmentEndpoints.childOf(user, childId);
        if (child == null) throw new ApiError(Codes.BAD_PARAMETER, "宝宝不存在");
        return child;
    }

    /** Whole months from the child's birthday (DBChild.birthday, "yyyy-MM-dd[ HH:mm:ss]") to today. */
    static int months(JsonObject child) throws ApiError {
        String birthday = child.has("birthday") && !child.get("birthday").isJsonNull() ? child.get("birthday").getAsString() : null;
        if (birthday == null) throw new ApiError(Codes.BAD_PARAMETER, "缺少宝宝生日");
        java.time.LocalDate born = java.time.LocalDate.parse(birthday.substring(0, 10));
        return (int) java.time.temporal.ChronoUnit.MONTHS.between(born, java.time.LocalDate.now());
    }

    private static String monthAge(JsonObject child) throws ApiError {
        return months(child) + "个月";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
