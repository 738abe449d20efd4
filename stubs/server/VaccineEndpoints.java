/*
 * Serves vaccine details, related vaccines and questions from in-memory lists filled through the
 * public add methods, and runs child sharing on top of ChildEndpoints' children and inoculation
 * records. A direct offer and a QR-code application are both kept as a Share, which moves from
 * PENDING to AGREED or REFUSED. Once a Share is agreed, addShared copies the owner's child into
 * the receiving account's list with dataType SHARED_CHILD, and does this at most once per child
 * id. Every handler that touches this state holds the Store's lock, so the maps and the accounts'
 * child lists change together.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Vaccine details and child sharing calls of the app (com.evrodor.module.base.model.inoculate.VaccineApi,
 * consent.sign.VaccineConsentApi.getVaccineDetail, child.ChildApi's share, apply, history and next-plan
 * calls, the child parts of base.api.AdvertisementApi).
 * Vaccine details (DBVaccineDetail's fields: vccId, regionId, jzxg, jzjjz, jzblfy, jzzysx, inoculatePart,
 * paperInformedUrl) are added with addVaccineDetail(...); one without regionId serves every region.
 * Sharing: the owner of a child shares it to another account's phone (child/shareVchild); that account
 * sees the offer (child/findShareVchildList) and accepts or refuses it (child/replyShareVchild); an accepted
 * child is in its list with dataType 3 (UserService deletes it with child/deleteShareVchild). Or the other
 * account scans the child's QR code (child/getVchildQR) and applies (child/applyAddVchild); the owner's
 * answer is given with answerApplication(...), the applicant reads it (child/getApplyVchildStatus) and,
 * once agreed, adds the child (child/addApplyVchild). Inoculations stay the child's, kept by ChildEndpoints.
 */
public class VaccineEndpoints {

    /** Share and application states (ResultGetApplyStatus.status as GetBabyActivity reads it): waiting, agreed, refused. */
    static final int PENDING = 1;
    static final int AGREED = 2;
    static final int REFUSED = 3;
    /** DBChild.dataType of a child kept by the account itself, linked from a platform, shared to it (UserService.deleteChild). */
    static final int OWN_CHILD = 1;
    static final int REMOTE_CHILD = 2;
    static final int SHARED_CHILD = 3;
    /** ChildOperationPresenter / HomePopupController: replyShareVchild type 1 accepts, 2 refuses. */
    static final int REPLY_ACCEPT = 1;

    private static class Share {
        final long childId;
        final long ownerId;
        final long userId;
        int status = PENDING;

        Share(long childId, long ownerId, long userId) {
            this.childId = childId;
            this.ownerId = ownerId;
            this.userId = userId;
        }
    }

    private final Store store;
    private final ChildEndpoints children;
    private final List<JsonObject> details = new ArrayList<>();
    /** vccId -> the vaccines related to it (replacing or conflicting with it), DBVaccine's fields. */
    private final Map<String, List<JsonObject>> relations = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    /** vccId -> its questions and answers (ResultVaccineQuestion.Question's fields: id, question, answer). */
    private final Map<String, List<JsonObject>> questions = new LinkedHashMap<>();
    private long nextQuestionId = 1;
    /** QR code -> [ownerId, childId]. */
    private final Map<String, long[]> qrCodes = new LinkedHashMap<>();
    /** QR code -> the applications made with it. */
    private final Map<String, List<Share>> applications = new LinkedHashMap<>();

    private VaccineEndpoints(Store store, ChildEndpoints children) {
        this.store = store;
        this.children = children;
    }

    static VaccineEndpoints register(BackendServer server, ChildEndpoints children) {
        VaccineEndpoints v = new VaccineEndpoints(server.store(), children);
        server.open("vcc/detail", v::detail);
        server.open("vcc/detail2", v::detail);
        server.open("vcc/details", v::details);
        server.post("vcc/relationVccList", v::relatedVaccines);
        server.post("vcc/moreRelationVccList", v::moreRelatedVaccines);
        server.post("vcc/paper/getVaccineDetail", v::paperDetail);
        server.post("vcc/vccHistory/v2", v::history);
        server.post("vcc/nextVaccinate/getNextVacc/v2", v::nextPlan);
        server.post("child/shareVchild", v::share);
        server.post("child/findShareVchildList", v::offers);
        server.post("child/replyShareVchild", v::reply);
        server.post("child/deleteShareVchild", c -> v.removeChild(c, SHARED_CHILD));
        server.post("child/deleteRemoteChild", c -> v.removeChild(c, REMOTE_CHILD));
        server.post("child/getVchildQR", v::qrCode);
        server.post("child/applyAddVchild", v::apply);
        server.post("child/getApplyVchildStatus", v::applyStatus);
        server.post("child/addApplyVchild", v::addApplied);
        server.post("child/getVchildByVchildId", v::syncChild);
        server.open("vcc/questionAnswer/list", v::questions);
        return v;
    }

    /** Adds a vaccine's detail (DBVaccineDetail's fields, with vccId). */
    public void addVaccineDetail(JsonObject detail) {
        synchronized (store) {
            details.add(detail.deepCopy());
        }
    }

    /** Adds a vaccine (DBVaccine's fields, with vccId and vccName) related to the vaccine vccId. */
    public void addRelatedVaccine(String vccId, JsonObject vaccine) {
        synchronized (store) {
            relations.computeIfAbsent(vccId, k -> new ArrayList<>()).add(vaccine.deepCopy());
        }
    }

    /** Adds a question with its answer about the vaccine vccId -> its id. */
    public long addQuestion(String vccId, String question, String answer) {
        synchronized (store) {
            JsonObject q = new JsonObject();
            long id = nextQuestionId++;
            q.addProperty("id", id);
            q.addProperty("question", question);
            q.addProperty("answer", answer);
            questions.computeIfAbsent(vccId, k -> new ArrayList<>()).add(q);
            return id;
        }
    }

    /** VaccineQuestionApi.getVaccineQuestions -> ResultVaccineQuestion {vccQuestionAnswers}: one page of the vaccine's questions. */
    Object questions(Call c) throws ApiError {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (JsonObject q : LibraryEndpoints.page(questions.getOrDefault(c.required("vccId"), new ArrayList<>()),
                    LibraryEndpoints.intParam(c, "page", 1), LibraryEndpoints.intParam(c, "pageSize", 20))) {
                list.add(q.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("vccQuestionAnswers", list);
            return data;
        }
    }

    /** The owner's answer to an application made with the QR code by the applicant's account. */
    public void answerApplication(String qrCode, long applicantId, boolean agree) throws ApiError {
        synchronized (store) {
            for (Share s : applications.getOrDefault(qrCode, new ArrayList<>())) {
                if (s.userId == applicantId && s.status == PENDING) {
                    s.status = agree ? AGREED : REFUSED;
                    store.log("application of account " + applicantId + " for child " + s.childId + (agree ? " agreed" : " refused"));
                    return;
                }
            }
            throw new ApiError(Codes.BAD_PARAMETER, "申请不存在");
        }
    }

    // ---- vaccine details

    /** VaccineApi.getVaccineDetail / VaccineConsentApi.getVaccineDetail -> DBVaccineDetail of the vaccine in the region, or null. */
    Object detail(Call c) throws ApiError {
        synchronized (store) {
            JsonObject d = detailOf(c.required("vccId"), c.number("regionId"));
            return d == null ? null : d.deepCopy();
        }
    }

    /** VaccineApi.getVaccineDetails -> [DBVaccineDetail] of the comma-separated vccIds that have one. */
    Object details(Call c) throws ApiError {
        synchronized (store) {
            JsonArray out = new JsonArray();
            for (String id : c.required("vccIds").split(",")) {
                JsonObject d = detailOf(id.trim(), null);
                if (d != null) {
                    out.add(d.deepCopy());
                }
            }
            return out;
        }
    }

    /**
     * VaccineApi.getRelatedVaccines -> [DBVaccine] related to vccId; for the account's child (childId
     * above 0) less the vaccines that the child has had.
     */
    Object relatedVaccines(Call c) throws ApiError {
        return related(c, c.required("vccId"));
    }

    /** VaccineApi.getMoreRelatedVaccines (vccIds joined by ",") -> {vccId: [DBVaccine]}: relatedVaccines of each. */
    Object moreRelatedVaccines(Call c) throws ApiError {
        JsonObject out = new JsonObject();
        for (String id : c.required("vccIds").split(",")) {
            out.add(id, related(c, id));
        }
        return out;
    }

    private JsonArray related(Call c, String vccId) throws ApiError {
        synchronized (store) {
            List<String> had = new ArrayList<>();
            Long childId = c.number("childId");
            if (childId != null && childId > 0) {
                for (JsonObject r : children.recordsOf(children.child(c, "childId").get("id").getAsLong())) {
                    had.add(r.get("vccId").getAsString());
                }
            }
            JsonArray out = new JsonArray();
            for (JsonObject v : relations.getOrDefault(vccId, new ArrayList<>())) {
                if (!had.contains(v.get("vccId").getAsString())) {
                    out.add(v.deepCopy());
                }
            }
            return out;
        }
    }

    /** AdvertisementApi.getVaccineDetail (consent paper) -> DBVaccineDetail of vaccineCode, or null. */
    Object paperDetail(Call c) throws ApiError {
        synchronized (store) {
            children.child(c, "childId");
            JsonObject d = detailOf(c.required("vaccineCode"), null);
            return d == null ? null : d.deepCopy();
        }
    }

    // ---- the child's history and plan (ChildEndpoints' records)

    /** ChildApi.getVccHistory -> ResultChildVccHistory {inoculateLogList:[DBVaccine], regionPlanDesc}. */
    Object history(Call c) throws ApiError {
        synchronized (store) {
            long id = children.child(c, "childId").get("id").getAsLong();
            JsonArray list = new JsonArray();
            for (JsonObject r : children.recordsOf(id)) {
                list.add(r.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("inoculateLogList", list);
            data.addProperty("regionPlanDesc", "国家免疫规划疫苗儿童免疫程序");
            return data;
        }
    }

    /** ChildApi.getNextVaccine -> ResultNextPlan {childId, inoculateTime, vccList, dataSource, userMod}: ChildEndpoints' next plan. */
    Object nextPlan(Call c) throws ApiError {
        synchronized (store) {
            JsonObject plan = children.plan(c, "vchildId");
            plan.add("childId", children.child(c, "vchildId").get("id"));
            JsonArray list = plan.getAsJsonArray("vccList");
            plan.add("inoculateTime", list.size() == 0 ? null : list.get(0).getAsJsonObject().get("inoculateTime"));
            plan.addProperty("skip", false);
            return plan;
        }
    }

    // ---- sharing

    /** ChildApi.shareVchild: offers the user's own child to the account of acceptUserPhone -> Void. */
    Object share(Call c) throws ApiError {
        Store.User user = c.user();
        String phone = c.required("acceptUserPhone");
        synchronized (store) {
            JsonObject child = ownChild(c, "vchildId");
            Store.User to = store.userByMobile(phone);
            if (to == null) {
                throw new ApiError(Codes.NO_ACCOUNT, "该手机号未注册");
            }
            if (to.id == user.id) {
                throw new ApiError(Codes.BAD_PARAMETER, "不能分享给自己");
            }
            long childId = child.get("id").getAsLong();
            for (Share s : shares) {
                if (s.childId == childId && s.userId == to.id && s.status != REFUSED) {
                    throw new ApiError(Codes.BAD_PARAMETER, "已分享给该用户");
                }
            }
            shares.add(new Share(childId, user.id, to.id));
            store.log("child " + childId + " offered to account " + to.id);
            return null;
        }
    }

    /** ChildApi.findShareVchildList -> [ResultFindShareVchild {vchildId, shareUserId, shareUserNickname}]: offers waiting for the user. */
    Object offers(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            JsonArray out = new JsonArray();
            for (Share s : shares) {
                Store.User owner = store.userById(s.ownerId);
                if (s.userId == user.id && s.status == PENDING && owner != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("vchildId", s.childId);
                    o.addProperty("shareUserId", s.ownerId);
                    o.addProperty("shareUserNickname", owner.nickname);
                    out.add(o);
                }
            }
            return out;
        }
    }

    /** ChildApi.replyShareVchild: type 1 accepts the offer (the child joins the user's list as shared, with relativeId), else refuses -> Void. */
    Object reply(Call c) throws ApiError {
        Store.User user = c.user();
        Long ownerId = c.number("shareUserId");
        Long childId = c.number("vchildId");
        Long type = c.number("type");
        synchronized (store) {
            for (Share s : shares) {
                if (s.userId == user.id && s.status == PENDING && ownerId != null && s.ownerId == ownerId && childId != null && s.childId == childId) {
                    if (type != null && type == REPLY_ACCEPT) {
                        s.status = AGREED;
                        addShared(user, s, c.number("relativeId"));
                    } else {
                        s.status = REFUSED;
                    }
                    return null;
                }
            }
            throw new ApiError(Codes.BAD_PARAMETER, "分享不存在");
        }
    }

    /** AdvertisementApi.deleteSharedChild / deleteRemoteChild: the child of that kind leaves the user's list -> Integer (1). */
    Object removeChild(Call c, int dataType) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            JsonObject child = children.child(c, "childId");
            if (child.get("dataType").getAsInt() != dataType) {
                throw new ApiError(Codes.BAD_PARAMETER, "宝宝类型不符");
            }
            user.children.remove(child);
            for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
                Share s = it.next();
                if (s.userId == user.id && s.childId == child.get("id").getAsLong()) {
                    it.remove();
                }
            }
            store.log("child " + child.get("id") + " removed from account " + user.id);
            return 1;
        }
    }

    /** ChildApi.getVchildQrCode -> QRCode {qrCode, barCode}: the code another account scans to apply for the user's own child. */
    Object qrCode(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            JsonObject child = ownChild(c, "vchildId");
            long childId = child.get("id").getAsLong();
            String code = null;
            for (Map.Entry<String, long[]> e : qrCodes.entrySet()) {
                if (e.getValue()[1] == childId) {
                    code = e.getKey();
                }
            }
            if (code == null) {
                code = "VC" + store.newSecret(10);
                qrCodes.put(code, new long[]{user.id, childId});
            }
            JsonObject data = new JsonObject();
            data.addProperty("qrCode", code);
            data.addProperty("barCode", vchildCode(child));
            return data;
        }
    }

    /** ChildApi.applyAddVchild: the user applies, with a scanned QR code, for another account's child -> Void. */
    Object apply(Call c) throws ApiError {
        Store.User user = c.user();
        String code = c.required("qrCode");
        synchronized (store) {
            long[] owner = qrCodes.get(code);
            if (owner == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "二维码无效");
            }
            if (owner[0] == user.id) {
                throw new ApiError(Codes.BAD_PARAMETER, "不能同步自己的宝宝");
            }
            List<Share> list = applications.computeIfAbsent(code, k -> new ArrayList<>());
            list.removeIf(s -> s.userId == user.id && s.status != AGREED);
            list.add(new Share(owner[1], owner[0], user.id));
            store.log("account " + user.id + " applied for child " + owner[1]);
            return null;
        }
    }

    /** ChildApi.getApplyVchildStatus -> ResultGetApplyStatus {status, vchild (once agreed)}: the user's application with the QR code. */
    Object applyStatus(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            Share s = application(c.required("qrCode"), user.id);
            JsonObject data = new JsonObject();
            data.addProperty("status", s.status);
            if (s.status == AGREED) {
                data.add("vchild", sync(owned(s)));
            }
            return data;
        }
    }

    /** ChildApi.addApplyVchild: the child of the user's agreed application joins its list as shared, with relativeId -> Void. */
    Object addApplied(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("vchildId");
        synchronized (store) {
            for (List<Share> list : applications.values()) {
                for (Share s : list) {
                    if (s.userId == user.id && childId != null && s.childId == childId && s.status == AGREED) {
                        addShared(user, s, c.number("relativeId"));
                        return null;
                    }
                }
            }
            throw new ApiError(Codes.BAD_PARAMETER, "申请未通过");
        }
    }

    /** ChildApi.getVchildByVchildId -> ResultSyncChild: the user's child, or one offered or agreed to the user. */
    Object syncChild(Call c) throws ApiError {
        Store.User user = c.user();
        Long childId = c.number("vchildId");
        synchronized (store) {
            for (JsonElement e : user.children) {
                if (childId != null && e.getAsJsonObject().get("id").getAsLong() == childId) {
                    return sync(e.getAsJsonObject());
                }
            }
            List<Share> all = new ArrayList<>(shares);
            applications.values().forEach(all::addAll);
            for (Share s : all) {
                if (s.userId == user.id && childId != null && s.childId == childId && s.status != REFUSED) {
                    return sync(owned(s));
                }
            }
            throw new ApiError(Codes.BAD_PARAMETER, "宝宝不存在");
        }
    }

    // ---- helpers

    private JsonObject detailOf(String vccId, Long regionId) {
        JsonObject general = null;
        for (JsonObject d : details) {
            if (vccId.equals(d.get("vccId").getAsString())) {
                if (!d.has("regionId") || d.get("regionId").isJsonNull()) {
                    general = d;
                } else if (regionId == null || d.get("regionId").getAsLong() == regionId) {
                    return d;
                }
            }
        }
        return general;
    }

    private JsonObject ownChild(Call c, String key) throws ApiError {
        JsonObject child = children.child(c, key);
        if (child.has("dataType") && child.get("dataType").getAsInt() == SHARED_CHILD) {
            throw new ApiError(Codes.BAD_PARAMETER, "分享的宝宝不能再分享");
        }
        return child;
    }

    /** The owner's child of a share, as the owner keeps it. */
    private JsonObject owned(Share s) throws ApiError {
        Store.User owner = store.userById(s.ownerId);
        if (owner != null) {
            for (JsonElement e : owner.children) {
                if (e.getAsJsonObject().get("id").getAsLong() == s.childId) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "宝宝已被删除");
    }

    private void addShared(Store.User user, Share s, Long relativeId) throws ApiError {
        for (JsonElement e : user.children) {
            if (e.getAsJsonObject().get("id").getAsLong() == s.childId) {
                return;
            }
        }
        JsonObject copy = owned(s).deepCopy();
        copy.addProperty("dataType", SHARED_CHILD);
        copy.addProperty("userId", user.id);
        copy.addProperty("shareUserId", s.ownerId);
        copy.addProperty("relativeId", relativeId);
        user.children.add(copy);
        store.log("child " + s.childId + " shared to account " + user.id);
    }

    /** The user's latest application made with the QR code. */
    private Share application(String code, long userId) throws ApiError {
        Share found = null;
        for (Share s : applications.getOrDefault(code, new ArrayList<>())) {
            if (s.userId == userId) {
                found = s;
            }
        }
        if (found == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "申请不存在");
        }
        return found;
    }

    private static JsonObject sync(JsonObject child) {
        JsonObject o = new JsonObject();
        o.add("id", child.get("id"));
        o.add("name", child.get("name"));
        o.addProperty("gender", child.has("gender") && !child.get("gender").isJsonNull() ? child.get("gender").getAsInt() : 0);
        o.add("birthday", child.get("birthday"));
        o.addProperty("vchildCode", vchildCode(child));
        o.add("hospitalName", child.get("hospitalName"));
        return o;
    }

    private static String vchildCode(JsonObject child) {
        return child.has("barCode") && !child.get("barCode").isJsonNull() ? child.get("barCode").getAsString() : child.get("id").getAsString();
    }
}
