package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calls of the app's older version (com.evrodor.yeemiao.model.api.API) whose paths the current
 * version does not call: the account's children (child/list), a child's vaccination archives
 * (child/archive/*; the current version's edits of an archive, child/archive/update and
 * child/archive/maternity/update, are written onto its child), feedback, the home
 * page's statistics and the Alipay vaccine orders' payment state. Calls whose path the current
 * version shares are answered by that area's class.
 * An archive is kept per account with the field names of the older DBArchive. Filing one also adds
 * its child to the account (ChildEndpoints.addChild, dataType 2: a child filed but not yet on a
 * vaccination platform, with the archive's own fields); the record id is that child's id, read as
 * a number by the current screens and as a string by the older ones. Regions where archives can
 * be opened are set by openArchiveRegion.
 * A growth record (growup/add, growup/update) is kept per child of the account: eventId, childId,
 * birthMonth, date, height, weight, createTime; growup/getGrowUpList answers them with DBGrowthData's names.
 * The last step of adding a child (FamilyRelationActivity) adds the hand-entered child
 * (dock/relateChildByManual, as ChildEndpoints.addChild) or sets the relation of the matched one
 * (dock/relateChildById).
 */
public class OldApiEndpoints {

    private final Store store;
    private final ChildEndpoints children;
    /** userId -> recordId -> archive. */
    private final Map<Long, Map<String, JsonObject>> archives = new LinkedHashMap<>();
    private final Set<Long> archiveRegions = new HashSet<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    /** eventId -> growth record. */
    private final Map<Long, JsonObject> growth = new LinkedHashMap<>();
    private long nextEvent = 1;

    private OldApiEndpoints(Store store, ChildEndpoints children) {
        this.store = store;
        this.children = children;
    }

    public static OldApiEndpoints register(BackendServer server, ChildEndpoints children) {
        OldApiEndpoints o = new OldApiEndpoints(server.store(), children);
        server.post("child/archive/add", o::addArchive);
        server.post("child/archive/list", o::listArchives);
        server.post("child/archive/get", o::getArchive);
        server.post("child/archive/modify", o::modifyArchive);
        server.post("child/archive/delete", o::deleteArchive);
        server.post("child/archive/isOpened", o::isArchiveOpened);
        server.post("child/archive/update", c -> o.updateArchive(c, "headUrl", "name", "birthday", "nation", "fatherName",
                "motherName", "telephone", "address", "gender", "regionId"));
        server.post("child/archive/maternity/update", c -> o.updateArchive(c, "headUrl", "name", "birthday", "nation",
                "gender", "imuno", "regionId", "hospitalId"));
        server.post("feedback/add", o::addFeedback);
        server.post("child/list", o::listChildren);
        server.post("dock/relateChildByManual", children::addChild);
        server.post("dock/relateChildById", o::relateChildById);
        server.post("growup/add", o::addGrowth);
        server.post("growup/update", o::updateGrowth);
        server.post("growup/getGrowUpList", o::listGrowth);
        server.post("stat/homePage", o::statsHomePage);
        server.post("payment/alpay/payment", c -> new JsonArray());
        server.post("payment/alpay/isFinished", c -> 0);
        server.post("appmsgmanage/message/inoculate", c -> o.oldMessages(c, server.messages, INOCULATE_TYPES));
        server.post("appmsgmanage/message/hospital", c -> o.oldMessages(c, server.messages, HOSPITAL_TYPES));
        server.post("appmsgmanage/inoculate/feedbackState", c -> o.feedbackState(c, server.messages));
        return o;
    }

    /** The older message lists' types: inoculation reminders (1, 3 overdue, 2 before, 4 after) and hospital notices. */
    static final Set<Integer> INOCULATE_TYPES = new HashSet<>(java.util.Arrays.asList(1, 2, 3, 4));
    static final Set<Integer> HOSPITAL_TYPES = new HashSet<>(java.util.Arrays.asList(0x1000, 0x1001, 0x1002));

    /** API.getInoculateMessage / getHospitalMessage -> List<HistoryMsg>: the account's messages of the types, newest first, older than maxId when given, at most pageSize. */
    private Object oldMessages(Call c, MessageEndpoints messages, Set<Integer> types) throws ApiError {
        long userId = c.user().id;
        Long maxId = c.number("maxId");
        Long pageSize = c.number("pageSize");
        int size = pageSize == null || pageSize <= 0 ? 20 : pageSize.intValue();
        JsonArray page = new JsonArray();
        synchronized (messages) {
            for (MessageEndpoints.Message m : messages.newestFirst(userId, types)) {
                if (page.size() >= size) {
                    break;
                }
                if (maxId == null || m.messageId < maxId) {
                    page.add(m.toJson());
                }
            }
        }
        return page;
    }

    /** API.getInoculateMsgFeedbackState -> {feedbackState}: 1 when the child has given feedback for the reminder's inoculateDate, else 0. */
    private Object feedbackState(Call c, MessageEndpoints messages) throws ApiError {
        long childId = FeedbackEndpoints.ownChild(c, c.number("childId"));
        MessageEndpoints.Message m = messages.message(c.number("messageId") == null ? -1 : c.number("messageId"));
        String date = null;
        if (m != null && m.userId == c.user().id && m.contents.has("extra") && !m.contents.get("extra").isJsonNull()) {
            date = LibraryEndpoints.str(com.google.gson.JsonParser.parseString(m.contents.get("extra").getAsString()).getAsJsonObject(), "inoculateDate");
        }
        int state = 0;
        for (JsonObject f : messages.feedbacksOf(childId)) {
            if (date != null && date.equals(LibraryEndpoints.str(f, "nextTime"))) {
                state = 1;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("feedbackState", state);
        return result;
    }

    /** Lets a region's children have archives opened (child/archive/isOpened answers 1 there). */
    public synchronized void openArchiveRegion(long regionId) {
        archiveRegions.add(regionId);
    }

    /** The feedback sent so far (email, content, userId, createTime). */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private Map<String, JsonObject> archivesOf(Call c) throws ApiError {
        return archives.computeIfAbsent(c.user().id, id -> new LinkedHashMap<>());
    }

    /** -> {repeatFlag, recordId}: 1 and the existing record when the account has one for the same name and birthday. */
    private synchronized Object addArchive(Call c) throws ApiError {
        String name = c.required("name");
        String birthday = c.required("birthday");
        Map<String, JsonObject> mine = archivesOf(c);
        JsonObject result = new JsonObject();
        for (JsonObject archive : mine.values()) {
            if (name.equals(LibraryEndpoints.str(archive, "name")) && birthday.equals(LibraryEndpoints.str(archive, "birthday"))) {
                result.addProperty("repeatFlag", 1);
                result.addProperty("recordId", LibraryEndpoints.str(archive, "recordId"));
                return result;
            }
        }
        JsonObject archive = new JsonObject();
        String recordId = addChild(c);
        archive.addProperty("recordId", recordId);
        fill(archive, c);
        archive.addProperty("status", 0);
        archive.addProperty("createTime", LibraryEndpoints.now());
        mine.put(recordId, archive);
        store.log("archive " + recordId + " of account " + c.user().id + " added");
        result.addProperty("repeatFlag", 0);
        result.addProperty("recordId", recordId);
        return result;
    }

    /** The archive's child joins the account (an uploaded headUrl at the address it is served at) -> its id. */
    private String addChild(Call c) throws ApiError {
        JsonObject added = (JsonObject) children.addChild(c);
        synchronized (store) {
            for (JsonElement e : c.user().children) {
                JsonObject child = e.getAsJsonObject();
                if (child.get("id").equals(added.get("id"))) {
                    child.addProperty("dataType", 2);
                    if (c.has("headUrl")) {
                        child.addProperty("headUrl", c.fileUrl(c.string("headUrl")));
                    }
                    for (String key : new String[]{"nation", "fatherName", "motherName", "telephone", "address", "imuno", "neboId"}) {
                        if (c.has(key)) {
                            child.add(key, c.params.get(key));
                        }
                    }
                }
            }
        }
        return added.get("id").getAsString();
    }

    private void fill(JsonObject archive, Call c) throws ApiError {
        for (String key : new String[]{"name", "birthday", "nation", "fatherName", "motherName", "telephone", "address"}) {
            if (c.has(key)) {
                archive.addProperty(key, c.string(key));
            }
        }
        if (c.has("gender")) {
            archive.addProperty("gender", c.number("gender"));
        }
        if (c.has("regionId")) {
            archive.addProperty("regionId", c.number("regionId"));
        }
    }

    /** -> the account's archives, oldest first. */
    private synchronized Object listArchives(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject archive : archivesOf(c).values()) {
            list.add(archive.deepCopy());
        }
        list.sort((x, y) -> String.valueOf(LibraryEndpoints.str(x, "createTime")).compareTo(String.valueOf(LibraryEndpoints.str(y, "createTime"))));
        return list;
    }

    private JsonObject archive(Call c) throws ApiError {
        JsonObject archive = archivesOf(c).get(c.required("recordId"));
        if (archive == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "档案不存在");
        }
        return archive;
    }

    private synchronized Object getArchive(Call c) throws ApiError {
        return archive(c).deepCopy();
    }

    /** -> 1 once the archive's fields are changed. */
    private synchronized Object modifyArchive(Call c) throws ApiError {
        fill(archive(c), c);
        return 1;
    }

    /**
     * ArchiveApi.updateChild / updateMaternityChild -> 1 once the keys sent are written onto the
     * account's child of that id (an uploaded headUrl at the address it is served at), and onto
     * its archive record when it was filed here.
     */
    private synchronized Object updateArchive(Call c, String... keys) throws ApiError {
        synchronized (store) {
            JsonObject child = children.child(c, "id");
            for (String key : keys) {
                if (c.has(key)) {
                    child.add(key, "headUrl".equals(key) ? new JsonPrimitive(c.fileUrl(c.string(key))) : c.params.get(key));
                }
            }
        }
        JsonObject archive = archivesOf(c).get(c.string("id"));
        if (archive != null) {
            fill(archive, c);
        }
        store.log("archive " + c.string("id") + " of account " + c.user().id + " updated");
        return 1;
    }

    /** -> 1 once the archive is removed. */
    private synchronized Object deleteArchive(Call c) throws ApiError {
        archivesOf(c).remove(LibraryEndpoints.str(archive(c), "recordId"));
        return 1;
    }

    /** -> 1 when archives can be opened in the region, else 0. */
    private synchronized Object isArchiveOpened(Call c) throws ApiError {
        Long regionId = c.number("regionId");
        return regionId != null && archiveRegions.contains(regionId) ? 1 : 0;
    }

    /** -> the new feedback's number. */
    private synchronized Object addFeedback(Call c) throws ApiError {
        JsonObject item = new JsonObject();
        item.addProperty("email", c.string("email"));
        item.addProperty("content", c.required("content"));
        item.addProperty("userId", c.user().id);
        item.addProperty("createTime", LibraryEndpoints.now());
        feedback.add(item);
        return feedback.size();
    }

    private Object statsHomePage(Call c) throws ApiError {
        store.log("home page of account " + c.user().id + " shown for child " + c.string("childId") + " at " + c.string("time"));
        return null;
    }

    /**
     * API.relateChildById -> AddChildResponse {id}: the family relation (relativeId) of the
     * account's child that a match linked (childId, or without it qrcodeId, the matched child's id
     * as dock/childRelation answered it).
     */
    private Object relateChildById(Call c) throws ApiError {
        synchronized (store) {
            JsonObject child = children.child(c, c.has("childId") ? "childId" : "qrcodeId");
            child.addProperty("relativeId", LibraryEndpoints.required(c, "relativeId"));
            store.log("child " + child.get("id") + " of account " + c.user().id + " related as " + child.get("relativeId"));
            JsonObject data = new JsonObject();
            data.add("id", child.get("id"));
            return data;
        }
    }

    /** The growth records of a child, in the order they were added. */
    public synchronized List<JsonObject> growthOf(long childId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : growth.values()) {
            if (record.get("childId").getAsLong() == childId) {
                list.add(record.deepCopy());
            }
        }
        return list;
    }

    /** -> the account's children (DBChild's fields), as child/findChildCombinInfoListByUser lists them. */
    private Object listChildren(Call c) throws ApiError {
        Store.User user = c.user();
        synchronized (store) {
            return user.children.deepCopy();
        }
    }

    /** -> null once the record of the account's child is kept. */
    private synchronized Object addGrowth(Call c) throws ApiError {
        Long childId = c.number("childId");
        boolean mine = false;
        for (JsonElement child : c.user().children) {
            mine |= childId != null && childId == child.getAsJsonObject().get("id").getAsLong();
        }
        if (!mine) {
            throw new ApiError(Codes.BAD_PARAMETER, "孩子不存在");
        }
        JsonObject record = new JsonObject();
        record.addProperty("eventId", nextEvent);
        record.addProperty("childId", childId);
        record.addProperty("createTime", LibraryEndpoints.now());
        fillGrowth(record, c);
        growth.put(nextEvent++, record);
        store.log("growth record of child " + childId + " added");
        return null;
    }

    /** -> the child's records (DBGrowthData's fields), oldest date first. */
    private synchronized Object listGrowth(Call c) throws ApiError {
        Long childId = c.number("childId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : growthOf(childId == null ? -1 : childId)) {
            JsonObject data = new JsonObject();
            data.add("eventId", record.get("eventId"));
            data.add("childId", record.get("childId"));
            data.add("moonAge", record.get("birthMonth"));
            data.add("date", record.get("date"));
            data.add("heightCm", record.get("height"));
            data.add("weightKg", record.get("weight"));
            data.add("createTime", record.get("createTime"));
            list.add(data);
        }
        list.sort((x, y) -> x.get("date").getAsString().compareTo(y.get("date").getAsString()));
        return list;
    }

    /** -> null once the record's values are changed. */
    private synchronized Object updateGrowth(Call c) throws ApiError {
        JsonObject record = growth.get(c.number("eventId"));
        if (record == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "记录不存在");
        }
        fillGrowth(record, c);
        return null;
    }

    private void fillGrowth(JsonObject record, Call c) throws ApiError {
        record.addProperty("date", c.required("date"));
        for (String key : new String[]{"birthMonth", "height", "weight"}) {
            record.addProperty(key, Double.parseDouble(c.required(key)));
        }
    }
}
