package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Inoculation feedback calls of the app (com.evrodor.module.base.model.inoculation.feedback.FeedbackApi):
 * a parent reports how a child took its inoculation (commit), adds to a report (add), reads one
 * (find) and lists the reports of its children (get-list). Reports are kept here, answered with
 * InoculationFeedback's fields; only the account's own children may be reported on.
 */
public class FeedbackEndpoints {

    private final Store store;
    private long nextFeedbackId = 1;
    private final List<JsonObject> feedbacks = new ArrayList<>();

    private FeedbackEndpoints(Store store) {
        this.store = store;
    }

    public static void register(BackendServer server) {
        FeedbackEndpoints f = new FeedbackEndpoints(server.store());
        server.post("appmsgmanage/inoculate/commit", f::commit);
        server.post("appmsgmanage/inoculate/add", f::append);
        server.post("appmsgmanage/inoculate/find", f::find);
        server.post("appmsgmanage/inoculate/get-list", f::list);
        server.post("appmsgmanage/inoculate/inocexaminefeedbackInfo", f::state);
        server.post("appmsgmanage/inoculate/hasOpen", c -> f.openRegions(c, server.hospitals));
        server.post("vcc/findHospitalPlan", f::hospitalPlan);
    }

    /**
     * FeedbackApi.fetchFeedbackState -> ResultFeedbackState {state, feedbackVo}: 1 while the child has
     * no vaccination unit (hospitalId), else 3 with the child's latest report, or 4 (the form) when
     * it has none.
     */
    Object state(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c, c.number("childId"));
            JsonObject data = new JsonObject();
            JsonObject child = null;
            for (JsonElement e : c.user().children) {
                if (e.getAsJsonObject().get("id").getAsLong() == childId) {
                    child = e.getAsJsonObject();
                }
            }
            if (child == null || !child.has("hospitalId") || child.get("hospitalId").isJsonNull()) {
                data.addProperty("state", 1);
                return data;
            }
            for (int i = feedbacks.size() - 1; i >= 0; i--) {
                if (feedbacks.get(i).get("childId").getAsLong() == childId) {
                    data.addProperty("state", 3);
                    data.add("feedbackVo", feedbacks.get(i).deepCopy());
                    return data;
                }
            }
            data.addProperty("state", 4);
            return data;
        }
    }

    /**
     * FeedbackApi.checkOpenRegions -> [ResultCheckRegionInoculateFeedback {regionId, enabled}]: by
     * state's rule, a region is open when one of the account's children has its vaccination unit there.
     */
    Object openRegions(Call c, HospitalEndpoints hospitals) throws ApiError {
        synchronized (store) {
            JsonArray list = new JsonArray();
            JsonElement regionIds = c.params.get("regionIds");
            for (JsonElement r : regionIds != null && regionIds.isJsonArray() ? regionIds.getAsJsonArray() : new JsonArray()) {
                boolean enabled = false;
                for (JsonElement e : c.user().children) {
                    JsonElement hospitalId = e.getAsJsonObject().get("hospitalId");
                    JsonObject h = hospitalId == null || hospitalId.isJsonNull() ? null : hospitals.hospital(hospitalId.getAsLong());
                    enabled |= h != null && h.has("regionId") && h.get("regionId").getAsLong() == r.getAsLong();
                }
                JsonObject region = new JsonObject();
                region.addProperty("regionId", r.getAsLong());
                region.addProperty("enabled", enabled);
                list.add(region);
            }
            return list;
        }
    }

    /**
     * FeedbackApi.fetchHospitalPlan -> [RuleVaccine]: the doses a vaccination hospital gives, those of
     * the national programme (ChildEndpoints.SCHEDULE), in order of age.
     */
    Object hospitalPlan(Call c) throws ApiError {
        LibraryEndpoints.required(c, "hospitalId");
        JsonArray list = new JsonArray();
        for (ChildEndpoints.Dose d : ChildEndpoints.SCHEDULE) {
            JsonObject v = new JsonObject();
            v.addProperty("vccId", d.vccId);
            v.addProperty("vccName", d.vccName);
            v.addProperty("vccIdx", d.idx);
            v.addProperty("idxNum", d.idxNum);
            v.addProperty("clsType", 1);
            v.addProperty("feeType", 1);
            v.addProperty("ageGroup", d.month == 0 ? "出生" : d.month + "月龄");
            v.addProperty("minMonth", d.month);
            list.add(v);
        }
        return list;
    }

    /** FeedbackApi.commitInoculation -> Long (the new report's feedbackId) */
    Object commit(Call c) throws ApiError {
        synchronized (store) {
            long childId = ownChild(c, c.number("childId"));
            JsonElement vccList = c.params.get("vccList");
            if (vccList == null || !vccList.isJsonArray() || vccList.getAsJsonArray().size() == 0) {
                throw new ApiError(Codes.BAD_PARAMETER, "请选择接种的疫苗");
            }
            JsonObject f = new JsonObject();
            long id = nextFeedbackId++;
            f.addProperty("feedbackId", id);
            f.addProperty("childId", childId);
            f.addProperty("childName", c.string("childName"));
            f.addProperty("tempType", c.number("tempType") == null ? 0 : c.number("tempType"));
            f.addProperty("swellingType", c.number("swellingType") == null ? 0 : c.number("swellingType"));
            f.addProperty("indurationType", c.number("indurationType") == null ? 0 : c.number("indurationType"));
            f.addProperty("createTime", LibraryEndpoints.now());
            f.addProperty("inoculationTime", c.required("inoculationTime"));
            f.add("inoculateFeedbackVccVoList", vccList.deepCopy());
            JsonArray details = new JsonArray();
            details.add(description(c));
            f.add("inoculateFeedbackDetailVoList", details);
            feedbacks.add(f);
            store.log("feedback " + id + " for child " + childId);
            return id;
        }
    }

    /** FeedbackApi.addInoculationFeedback: one more description on the report -> Void */
    Object append(Call c) throws ApiError {
        synchronized (store) {
            JsonObject f = feedback(c);
            f.getAsJsonArray("inoculateFeedbackDetailVoList").add(description(c));
            return null;
        }
    }

    /** FeedbackApi.findInoculationFeedback -> InoculationFeedback */
    Object find(Call c) throws ApiError {
        synchronized (store) {
            return feedback(c).deepCopy();
        }
    }

    /** FeedbackApi.listInoculationFeedbacks: the reports of the given children, newest first, one page -> List<InoculationFeedback> */
    Object list(Call c) throws ApiError {
        synchronized (store) {
            Set<Long> ids = new HashSet<>();
            JsonElement childIds = c.params.get("childIds");
            if (childIds != null && childIds.isJsonArray()) {
                for (JsonElement e : childIds.getAsJsonArray()) {
                    ids.add(ownChild(c, e.getAsLong()));
                }
            }
            long page = c.number("page") == null ? 1 : c.number("page");
            long pageSize = c.number("pageSize") == null ? 20 : c.number("pageSize");
            JsonArray all = new JsonArray();
            for (int i = feedbacks.size() - 1; i >= 0; i--) {
                if (ids.contains(feedbacks.get(i).get("childId").getAsLong())) {
                    all.add(feedbacks.get(i).deepCopy());
                }
            }
            JsonArray pageList = new JsonArray();
            for (long i = Math.max(0, (page - 1) * pageSize); i < all.size() && i < page * pageSize; i++) {
                pageList.add(all.get((int) i));
            }
            return pageList;
        }
    }

    private JsonObject feedback(Call c) throws ApiError {
        long childId = ownChild(c, c.number("childId"));
        Long id = c.number("feedbackId");
        for (JsonObject f : feedbacks) {
            if (id != null && f.get("feedbackId").getAsLong() == id && f.get("childId").getAsLong() == childId) {
                return f;
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "反馈不存在");
    }

    /** A description; its pictures (upload keys) at the address they are served at. */
    private static JsonObject description(Call c) {
        JsonObject d = new JsonObject();
        d.addProperty("descr", c.string("descr"));
        JsonArray urls = new JsonArray();
        String imgUrls = c.string("imgUrls");
        if (imgUrls != null) {
            for (String url : imgUrls.split(",")) {
                if (!url.trim().isEmpty()) {
                    urls.add(c.fileUrl(url.trim()));
                }
            }
        }
        d.add("imgUrls", urls);
        d.addProperty("createTime", LibraryEndpoints.now());
        return d;
    }

    static long ownChild(Call c, Long childId) throws ApiError {
        Store.User user = c.user();
        if (childId != null) {
            for (JsonElement e : user.children) {
                JsonObject child = e.getAsJsonObject();
                if (child.has("id") && child.get("id").getAsLong() == childId) {
                    return childId;
                }
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "宝宝不存在");
    }
}
