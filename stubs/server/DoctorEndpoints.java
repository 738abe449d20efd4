package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static server.LibraryEndpoints.author;
import static server.LibraryEndpoints.findOrNull;
import static server.LibraryEndpoints.intParam;
import static server.LibraryEndpoints.now;
import static server.LibraryEndpoints.num;
import static server.LibraryEndpoints.page;
import static server.LibraryEndpoints.required;
import static server.LibraryEndpoints.str;
import static server.LibraryEndpoints.viewer;

/**
 * The backend stand-in's ask-doctor calls (com.evrodor.module.base.model.askdoctor.AskDoctorApi
 * and base.api.Api.getUserDoctor, askDoctor/...).
 *
 * Doctors are added with addDoctor (DBDoctor's fields, plus hospitalId, regionId, introduction,
 * tag, recommend and dailyQuota), each may be an account's (userId). An account asks a doctor or
 * asks quickly (no doctor); the question (QuesData) is kept with its replies (Reply, oldest first)
 * and praises. The asker and the doctor asked (any doctor for a quick question) may reply; a
 * doctor's reply shows the doctor (user type 2, doctorVo) and its first sets firstReplyTime. Only
 * its author deletes a question or a reply; a deleted question answers QUESTION_NOT_EXIST.
 */
public class DoctorEndpoints {

    /** GetQuestionDetailedResponse.QUESTION_NOT_EXIST. */
    static final String QUESTION_NOT_EXIST = "01000080000";

    private final Store store;
    private long nextId = 1;
    private final List<JsonObject> doctors = new ArrayList<>();
    /** Newest first; QuesData's fields plus userId and doctorId. */
    private final List<JsonObject> questions = new ArrayList<>();
    /** questionId -> replies, oldest first. */
    private final Map<Long, List<JsonObject>> replies = new LinkedHashMap<>();
    /** questionId -> accounts that praised it. */
    private final Map<Long, Set<Long>> praises = new LinkedHashMap<>();

    private DoctorEndpoints(Store store) {
        this.store = store;
    }

    static DoctorEndpoints register(BackendServer server) {
        DoctorEndpoints d = new DoctorEndpoints(server.store());
        server.open("askDoctor/doctor/get-recommend-doctors", d::recommendDoctors);
        server.open("askDoctor/doctor/get-doctors", d::doctors);
        server.open("askDoctor/doctor/get-doctor", d::doctor);
        server.open("askDoctor/doctor/get-doctor-by-user", d::doctorByUser);
        server.post("askDoctor/content/quick-question", d::ask);
        server.post("askDoctor/content/question-doctor", d::ask);
        server.post("askDoctor/content/get-my-questions", d::myQuestions);
        server.open("askDoctor/content/get-doctor-questions", d::doctorQuestions);
        server.open("askDoctor/content/get-question-detail", d::questionDetail);
        server.open("askDoctor/content/get-replies", d::replies);
        server.post("askDoctor/content/reply", d::reply);
        server.post("askDoctor/content/delete-reply", d::deleteReply);
        server.post("askDoctor/content/delete-quesion", d::deleteQuestion);
        server.post("askDoctor/content/is-question-replied", d::isReplied);
        server.post("askDoctor/like", d::like);
        return d;
    }

    /** Adds a doctor (DBDoctor's fields ...), the account userId's when not null; returns its id. */
    public synchronized long addDoctor(JsonObject doctor, Long userId) {
        JsonObject copy = doctor.deepCopy();
        if (!copy.has("id")) {
            copy.addProperty("id", nextId++);
        }
        if (userId != null) {
            copy.addProperty("userId", userId);
        }
        doctors.add(copy);
        return copy.get("id").getAsLong();
    }

    /** AskDoctorApi.getRecommendedDoctors -> List<ResultRecommendDoctor>: the doctors marked recommend, with today's questions left (remainQty). */
    synchronized Object recommendDoctors(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : doctors) {
            if (LibraryEndpoints.bool(d, "recommend")) {
                JsonObject r = new JsonObject();
                r.add("sectionId", d.get("sectionId"));
                r.add("doctorId", d.get("id"));
                for (String key : new String[]{"picUrl", "name", "introduction", "tag", "isOnline"}) {
                    r.add(key, d.get(key));
                }
                JsonObject attributes = new JsonObject();
                long today = 0;
                for (JsonObject q : questions) {
                    today += num(q, "doctorId") == num(d, "id") && q.get("createTime").getAsString().startsWith(now().substring(0, 10)) ? 1 : 0;
                }
                attributes.addProperty("remainQty", Math.max(0, num(d, "dailyQuota") - today));
                r.add("attributes", attributes);
                list.add(r);
            }
        }
        return list;
    }

    /** AskDoctorApi.getDoctors -> List<DBDoctor>: of the region and hospital (either when 0). */
    synchronized Object doctors(Call c) throws ApiError {
        long regionId = c.has("regionId") ? required(c, "regionId") : 0;
        long hospitalId = c.has("hospitalId") ? required(c, "hospitalId") : 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : doctors) {
            if ((regionId <= 0 || num(d, "regionId") == regionId) && (hospitalId <= 0 || num(d, "hospitalId") == hospitalId)) {
                list.add(doctor(d));
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** AskDoctorApi.getDoctorById -> DBDoctor. */
    synchronized Object doctor(Call c) throws ApiError {
        JsonObject d = findOrNull(doctors, required(c, "doctorId"));
        if (d == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "医生不存在");
        }
        return doctor(d);
    }

    /** AskDoctorApi.getDoctorByUserId, Api.getUserDoctor -> DBDoctor of the account, null when it is no doctor's. */
    synchronized Object doctorByUser(Call c) throws ApiError {
        JsonObject d = doctorOf(required(c, "userId"));
        return d == null ? null : doctor(d);
    }

    /** AskDoctorApi.askQuickQuestion / askDoctorQuestion -> Long: the new question's id. */
    synchronized Object ask(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject question = new JsonObject();
        long id = nextId++;
        question.addProperty("id", id);
        question.addProperty("content", c.required("content"));
        synchronized (store) {
            question.addProperty("childDesc", childDesc(user, required(c, "childId")));
        }
        JsonElement imgUrls = c.params.get("imgUrls");
        question.add("imgUrls", imgUrls != null && imgUrls.isJsonArray() ? imgUrls : new JsonArray());
        question.addProperty("createTime", now());
        question.add("user", author(user, c.string("userName"), c.string("headUrl")));
        question.addProperty("userId", user.id);
        if (c.path.endsWith("/question-doctor")) {
            question.addProperty("doctorId", doctorById(required(c, "doctorId")).get("id").getAsLong());
        } else {
            question.add("sectionId", c.params.get("sectionId"));
            question.add("hospitalId", c.params.get("hospitalId"));
        }
        questions.add(0, question);
        store.log("question " + id + " asked by account " + user.id);
        return id;
    }

    /** AskDoctorApi.getMyQuestions -> List<QuesData>, newest first. */
    synchronized Object myQuestions(Call c) throws ApiError {
        Store.User user = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : questions) {
            if (num(q, "userId") == user.id) {
                list.add(question(q, user));
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** AskDoctorApi.getDoctorQuestions -> List<QuesData>: the questions asked to the doctor or that it replied to. */
    synchronized Object doctorQuestions(Call c) throws ApiError {
        long doctorId = required(c, "doctorId");
        Store.User viewer = viewer(c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : questions) {
            boolean replied = false;
            for (JsonObject r : replies.getOrDefault(q.get("id").getAsLong(), new ArrayList<>())) {
                replied |= r.has("doctorVo") && num(r.getAsJsonObject("doctorVo"), "id") == doctorId;
            }
            if (num(q, "doctorId") == doctorId || replied) {
                list.add(question(q, viewer));
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** AskDoctorApi.getQuestionDetail -> QuesData (read once more); QUESTION_NOT_EXIST when deleted or unknown. */
    synchronized Object questionDetail(Call c) throws ApiError {
        JsonObject q = existing(required(c, "questionId"));
        JsonObject stats = q.has("stats") ? q.getAsJsonObject("stats") : new JsonObject();
        stats.addProperty("readQty", num(stats, "readQty") + 1);
        q.add("stats", stats);
        return question(q, viewer(c));
    }

    /** AskDoctorApi.getReplies -> List<Reply>, oldest first. */
    synchronized Object replies(Call c) throws ApiError {
        long questionId = existing(required(c, "questionId")).get("id").getAsLong();
        Store.User viewer = viewer(c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : replies.getOrDefault(questionId, new ArrayList<>())) {
            JsonObject view = r.deepCopy();
            view.addProperty("isSelf", viewer != null && num(r.getAsJsonObject("user"), "id") == viewer.id);
            list.add(view);
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /**
     * AskDoctorApi.replyToQuestion -> ResultReplyQuestion {id, imgUrls}: by the asker or by the
     * doctor asked (any doctor for a quick question); to a reply when replyId is sent.
     */
    synchronized Object reply(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject q = existing(required(c, "questionId"));
        long questionId = q.get("id").getAsLong();
        JsonObject doctor = doctorOf(user.id);
        boolean asker = num(q, "userId") == user.id;
        if (!asker && (doctor == null || q.has("doctorId") && num(q, "doctorId") != num(doctor, "id"))) {
            throw new ApiError(Codes.BAD_PARAMETER, "不能回复此问题");
        }
        List<JsonObject> list = replies.computeIfAbsent(questionId, k -> new ArrayList<>());
        JsonObject reply = new JsonObject();
        long id = nextId++;
        reply.addProperty("id", id);
        reply.addProperty("subjectId", questionId);
        reply.addProperty("content", c.required("replyContent"));
        reply.addProperty("createTime", now());
        reply.add("type", c.params.get("type"));
        JsonElement imgUrls = c.params.get("imgUrls");
        reply.add("imgUrls", imgUrls != null && imgUrls.isJsonArray() ? imgUrls : new JsonArray());
        JsonObject author = author(user, c.string("userName"), c.string("headUrl"));
        if (doctor != null && !asker) {
            author.addProperty("type", 2);
            author.add("name", doctor.get("name"));
            author.add("avatar", doctor.get("picUrl"));
            reply.add("doctorVo", doctor(doctor));
            if (!q.has("firstReplyTime")) {
                q.addProperty("firstReplyTime", now());
            }
        }
        reply.add("user", author);
        Long replyId = c.number("replyId");
        if (replyId != null) {
            JsonObject feed = findOrNull(list, replyId);
            if (feed == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "回复不存在");
            }
            reply.add("feedUser", feed.get("user"));
        }
        list.add(reply);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.add("imgUrls", reply.get("imgUrls"));
        return result;
    }

    /** AskDoctorApi.deleteReply: only its author's. */
    synchronized Object deleteReply(Call c) throws ApiError {
        Store.User user = c.user();
        long replyId = required(c, "replyId");
        for (List<JsonObject> list : replies.values()) {
            JsonObject r = findOrNull(list, replyId);
            if (r != null) {
                if (num(r.getAsJsonObject("user"), "id") != user.id) {
                    throw new ApiError(Codes.BAD_PARAMETER, "不能删除他人的回复");
                }
                list.remove(r);
                return null;
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "回复不存在");
    }

    /** AskDoctorApi.deleteQuestion: only the asker's; its replies go with it. */
    synchronized Object deleteQuestion(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject q = existing(required(c, "questionId"));
        if (num(q, "userId") != user.id) {
            throw new ApiError(Codes.BAD_PARAMETER, "不能删除他人的提问");
        }
        questions.remove(q);
        replies.remove(q.get("id").getAsLong());
        praises.remove(q.get("id").getAsLong());
        return null;
    }

    /** AskDoctorApi.isQuestionReplied -> ResultRepliedQuestionIds: those of the ids that someone besides the asker replied to. */
    synchronized Object isReplied(Call c) throws ApiError {
        c.user();
        JsonElement ids = c.params.get("questionIds");
        JsonArray replied = new JsonArray();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                JsonObject q = findOrNull(questions, e.getAsLong());
                boolean answered = false;
                for (JsonObject r : q == null ? new ArrayList<JsonObject>() : replies.getOrDefault(q.get("id").getAsLong(), new ArrayList<>())) {
                    answered |= num(r.getAsJsonObject("user"), "id") != num(q, "userId");
                }
                if (answered) {
                    replied.add(e.getAsLong());
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("repliedQuestionIds", replied);
        return data;
    }

    /** AskDoctorApi.likeQuestion -> Integer: the question's praises, the caller's counted once. */
    synchronized Object like(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject q = existing(required(c, "questionId"));
        Set<Long> who = praises.computeIfAbsent(q.get("id").getAsLong(), k -> new HashSet<>());
        who.add(user.id);
        return who.size();
    }

    private JsonObject existing(long questionId) throws ApiError {
        JsonObject q = findOrNull(questions, questionId);
        if (q == null) {
            throw new ApiError(QUESTION_NOT_EXIST, "问题不存在");
        }
        return q;
    }

    private JsonObject doctorById(long id) throws ApiError {
        JsonObject d = findOrNull(doctors, id);
        if (d == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "医生不存在");
        }
        return d;
    }

    private JsonObject doctorOf(long userId) {
        for (JsonObject d : doctors) {
            if (d.has("userId") && num(d, "userId") == userId) {
                return d;
            }
        }
        return null;
    }

    /** DBDoctor, questionSum counted. */
    private JsonObject doctor(JsonObject d) {
        JsonObject view = d.deepCopy();
        int sum = 0;
        for (JsonObject q : questions) {
            sum += num(q, "doctorId") == num(d, "id") ? 1 : 0;
        }
        view.addProperty("questionSum", sum);
        return view;
    }

    /** QuesData for the viewer: its counts and whether the viewer praised it. */
    private JsonObject question(JsonObject q, Store.User viewer) {
        JsonObject view = q.deepCopy();
        long id = q.get("id").getAsLong();
        Set<Long> who = praises.getOrDefault(id, new HashSet<>());
        JsonObject stats = view.has("stats") ? view.getAsJsonObject("stats") : new JsonObject();
        stats.addProperty("replyQty", replies.getOrDefault(id, new ArrayList<>()).size());
        stats.addProperty("praiseQty", who.size());
        view.add("stats", stats);
        view.addProperty("isPraise", viewer != null && who.contains(viewer.id));
        return view;
    }

    /** The child as the question shows it: "name age" (age in years and months from its birthday). */
    private static String childDesc(Store.User user, long childId) throws ApiError {
        for (JsonElement e : user.children) {
            JsonObject child = e.getAsJsonObject();
            if (num(child, "id") != childId) {
                continue;
            }
            String desc = str(child, "name") == null ? "" : str(child, "name");
            String birthday = str(child, "birthday");
            if (birthday != null) {
                try {
                    Calendar born = Calendar.getInstance();
                    born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
                    Calendar today = Calendar.getInstance();
                    int months = (today.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + today.get(Calendar.MONTH) - born.get(Calendar.MONTH)
                            - (today.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
                    months = Math.max(0, months);
                    desc += " " + (months >= 12 ? months / 12 + "岁" : "") + (months % 12 > 0 || months < 12 ? months % 12 + "个月" : "");
                } catch (ParseException ignored) {
                    // a birthday in another form is left out of the description
                }
            }
            return desc.trim();
        }
        throw new ApiError(Codes.BAD_PARAMETER, "儿童不存在");
    }
}
