package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The message centre of the backend stand-in: com.evrodor.module.base.model.messaging.MessageApi
 * (paths appmsgmanage/...): push device registration, message pages, unread counts, read marks,
 * removal, read hospital announcements. A message is put in a user's box with send(...) (a test,
 * a run, or another part of the server); each answer is computed from the box: a page lists the
 * user's messages unread first, then read, newest first in each part; reading or removing one
 * changes what the next page and unread count say.
 * Messages are shaped as the app's vo.Msg reads them: messageId, messageType, contents (an object
 * with "message" ...), pushTime ("yyyy-MM-dd HH:mm:ss"), read.
 * The reminder messages' feedback (FeedbackApi: why a child was not inoculated, what symptoms it
 * shows) is here too: the options and symptoms offered are added with addFeedbackOption(...) and
 * addSymptom(...); a parent's answer is kept per child and date, and asked for again it is answered
 * with the option chosen.
 */
public class MessageEndpoints {

    public static class Message {
        public final long messageId;
        public final long userId;
        public final int messageType;
        public final JsonObject contents;
        public final String pushTime;
        public boolean read;

        Message(long messageId, long userId, int messageType, JsonObject contents, String pushTime) {
            this.messageId = messageId;
            this.userId = userId;
            this.messageType = messageType;
            this.contents = contents;
            this.pushTime = pushTime;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("messageId", messageId);
            o.addProperty("messageType", messageType);
            o.add("contents", contents.deepCopy());
            o.addProperty("pushTime", pushTime);
            o.addProperty("read", read);
            return o;
        }
    }

    private final Store store;
    private long nextMessageId = 1;
    /** messageId -> message, in the order sent (ids grow with time). */
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    /** registrationId -> account, as appmsgmanage/device/register left it. */
    private final Map<String, Long> devices = new LinkedHashMap<>();
    /** account -> "hospitalId:announcementId" it has read. */
    private final Map<Long, Set<String>> readAnnouncements = new LinkedHashMap<>();
    /** Reasons a parent may give for a missed inoculation (InoculationFeedbackReason's fields). */
    private final List<JsonObject> feedbackOptions = new ArrayList<>();
    /** Symptoms the pre-check reminder asks about (DBSymptom's fields). */
    private final List<JsonObject> symptoms = new ArrayList<>();
    /** Answers given: childId, nextTime, vccId, source, reason, configId (the option chosen). */
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /** The stay-and-observe reminder's texts (FeedbackApi.keepRemark / fetchRemark); null until set. */
    private String observerTip;
    private String observerNotice;

    private MessageEndpoints(Store store) {
        this.store = store;
    }

    public static MessageEndpoints register(BackendServer server) {
        MessageEndpoints m = new MessageEndpoints(server.store());
        server.post("appmsgmanage/device/register", m::registerDevice);
        server.post("appmsgmanage/device/unregister", m::unregisterDevice);
        server.post("appmsgmanage/message/list", m::list);
        server.post("appmsgmanage/message/latestUnread", m::latestUnread);
        server.post("appmsgmanage/message/unreadCount", m::unreadCount);
        server.post("appmsgmanage/message/read", m::read);
        server.post("appmsgmanage/message/readBatch", m::readBatch);
        server.post("appmsgmanage/message/readTypes", m::readTypes);
        server.post("appmsgmanage/message/remove", m::remove);
        server.post("appmsgmanage/announcement/read", m::announcementRead);
        server.post("appmsgmanage/getFeedbackOptions", m::feedbackOptions);
        server.post("appmsgmanage/newfeedback", m::submitFeedback);
        server.post("appmsgmanage/newGetFeedback", m::feedbackGiven);
        server.post("report/predefinedSymptoms", m::predefinedSymptoms);
        server.post("vcc/keepRemark", c -> m.observerTip());
        server.post("vcc/remark", c -> m.observerNotice());
        return m;
    }

    // ---- state, for tests and the rest of the server

    /** Puts a message (contents: its "contents" object, e.g. {"message":"..."}) in the user's box, unread. */
    public synchronized Message send(long userId, int messageType, JsonObject contents) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date());
        Message m = new Message(nextMessageId++, userId, messageType, contents == null ? new JsonObject() : contents.deepCopy(), now);
        messages.put(m.messageId, m);
        store.log("message " + m.messageId + " (type " + messageType + ") sent to account " + userId);
        return m;
    }

    public synchronized Message message(long messageId) {
        return messages.get(messageId);
    }

    /** The registration ids the user's devices have registered (where a push for the user goes). */
    public synchronized List<String> devicesOf(long userId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Long> e : devices.entrySet()) {
            if (e.getValue() == userId) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    public synchronized boolean announcementRead(long userId, long hospitalId, long announcementId) {
        Set<String> read = readAnnouncements.get(userId);
        return read != null && read.contains(hospitalId + ":" + announcementId);
    }

    /** Offers a reason for a missed inoculation; result is what the app tells the parent who picks it. Returns its id. */
    public synchronized long addFeedbackOption(String reason, String result, String windowContent) {
        JsonObject o = new JsonObject();
        o.addProperty("id", feedbackOptions.size() + 1L);
        o.addProperty("reason", reason);
        o.addProperty("result", result);
        o.addProperty("windowContent", windowContent);
        feedbackOptions.add(o);
        return o.get("id").getAsLong();
    }

    public synchronized void addSymptom(String name, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("id", symptoms.size() + 1L);
        o.addProperty("name", name);
        o.addProperty("description", description);
        o.addProperty("index", symptoms.size());
        symptoms.add(o);
    }

    /** The answers given for a child, oldest first. */
    public synchronized List<JsonObject> feedbacksOf(long childId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : feedbacks) {
            if (f.get("childId").getAsLong() == childId) {
                list.add(f.deepCopy());
            }
        }
        return list;
    }

    // ---- endpoints

    /** MessageApi.registerDevice -> Void: the device now receives the account's pushes. */
    synchronized Object registerDevice(Call c) throws ApiError {
        long userId = c.user().id;
        devices.put(c.required("registrationId"), userId);
        store.log("push device " + c.string("registrationId") + " registered for account " + userId);
        return null;
    }

    /** MessageApi.unregisterDevice -> Void: the account's devices leave (logout). */
    synchronized Object unregisterDevice(Call c) throws ApiError {
        long userId = c.user().id;
        devices.values().removeIf(id -> id == userId);
        return null;
    }

    /**
     * MessageApi.fetchTypedHistoryPage -> List<Msg>. Order: the unread part (unread now, or named in
     * unreadIds: seen unread on the pages already fetched, so that reading one does not move it
     * between pages), then the read part, newest first in each. The cursor (lastId, lastRead) is the
     * last message of the previous page; none: from the top. types null: every type.
     */
    synchronized Object list(Call c) throws ApiError {
        long userId = c.user().id;
        Set<Integer> types = intSet(c, "types");
        Set<Long> unreadIds = longSet(c, "unreadIds");
        Long lastId = c.number("lastId");
        boolean lastRead = Boolean.parseBoolean(c.string("lastRead"));
        Long pageSize = c.number("pageSize");
        int size = pageSize == null || pageSize <= 0 ? 20 : pageSize.intValue();

        List<Message> unread = new ArrayList<>();
        List<Message> read = new ArrayList<>();
        for (Message m : newestFirst(userId, types)) {
            if (!m.read || unreadIds.contains(m.messageId)) {
                unread.add(m);
            } else {
                read.add(m);
            }
        }
        List<Message> ordered = new ArrayList<>();
        if (lastId == null || !lastRead) {
            for (Message m : unread) {
                if (lastId == null || m.messageId < lastId) {
                    ordered.add(m);
                }
            }
            ordered.addAll(read);
        } else {
            for (Message m : read) {
                if (m.messageId < lastId) {
                    ordered.add(m);
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = 0; i < ordered.size() && i < size; i++) {
            page.add(ordered.get(i).toJson());
        }
        return page;
    }

    /** MessageApi.fetchLatestUnread -> List<Msg>: the unread messages pushed on or after sinceDate (yyyy-MM-dd). */
    synchronized Object latestUnread(Call c) throws ApiError {
        long userId = c.user().id;
        String since = c.string("sinceDate");
        JsonArray list = new JsonArray();
        for (Message m : newestFirst(userId, null)) {
            if (!m.read && (since == null || m.pushTime.substring(0, 10).compareTo(since) >= 0)) {
                list.add(m.toJson());
            }
        }
        return list;
    }

    /** MessageApi.fetchUnreadCount -> Long: the user's unread messages of these types. */
    synchronized Object unreadCount(Call c) throws ApiError {
        long userId = c.user().id;
        long count = 0;
        for (Message m : newestFirst(userId, intSet(c, "types"))) {
            if (!m.read) {
                count++;
            }
        }
        return count;
    }

    /** MessageApi.markMessageRead -> Void. */
    synchronized Object read(Call c) throws ApiError {
        Long id = c.number("messageId");
        if (id == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 messageId");
        }
        own(c.user().id, id).read = true;
        return null;
    }

    /** MessageApi.markMessagesRead -> Void. */
    synchronized Object readBatch(Call c) throws ApiError {
        long userId = c.user().id;
        for (Long id : longSet(c, "messageIds")) {
            own(userId, id).read = true;
        }
        return null;
    }

    /** MessageApi.markTypesRead -> Void: every message of these types is read. */
    synchronized Object readTypes(Call c) throws ApiError {
        for (Message m : newestFirst(c.user().id, intSet(c, "types"))) {
            m.read = true;
        }
        return null;
    }

    /** MessageApi.removeMessages -> Void. */
    synchronized Object remove(Call c) throws ApiError {
        long userId = c.user().id;
        Set<Long> ids = longSet(c, "messageIds");
        for (Long id : ids) {
            own(userId, id);
        }
        for (Long id : ids) {
            messages.remove(id);
        }
        return null;
    }

    /** MessageApi.markAnnouncementRead -> Void. */
    synchronized Object announcementRead(Call c) throws ApiError {
        long userId = c.user().id;
        String key = c.required("hospitalId") + ":" + c.required("announcementId");
        readAnnouncements.computeIfAbsent(userId, k -> new HashSet<>()).add(key);
        return null;
    }

    /** FeedbackApi.fetchFeedbackOptions -> List<InoculationFeedbackReason> */
    synchronized Object feedbackOptions(Call c) throws ApiError {
        c.user();
        JsonArray list = new JsonArray();
        for (JsonObject o : feedbackOptions) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** Sets the stay-and-observe tip (keep for 30 minutes...) and the after-inoculation notice served. */
    public synchronized void setObserverTexts(String tip, String notice) {
        observerTip = tip;
        observerNotice = notice;
    }

    /** FeedbackApi.keepRemark -> String */
    synchronized Object observerTip() {
        return observerTip;
    }

    /** FeedbackApi.fetchRemark -> String */
    synchronized Object observerNotice() {
        return observerNotice;
    }

    /** FeedbackApi.fetchPredefinedSymptoms -> List<DBSymptom> */
    synchronized Object predefinedSymptoms(Call c) throws ApiError {
        JsonArray list = new JsonArray();
        for (JsonObject o : symptoms) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** FeedbackApi.submitFeedback -> Void: the reason (configId: an offered option) for the child's date. */
    synchronized Object submitFeedback(Call c) throws ApiError {
        long childId = FeedbackEndpoints.ownChild(c, c.number("childId"));
        JsonObject option = feedbackOption(c.number("configId"));
        if (option == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "请选择原因");
        }
        JsonObject f = new JsonObject();
        f.addProperty("childId", childId);
        f.addProperty("nextTime", c.string("nextTime"));
        f.add("vccId", c.params.has("vccId") ? c.params.get("vccId").deepCopy() : null);
        f.addProperty("source", c.number("source"));
        f.addProperty("reason", c.string("reason"));
        f.add("configId", option.get("id"));
        feedbacks.add(f);
        store.log("feedback of child " + childId + " for " + c.string("nextTime") + ": " + c.string("reason"));
        return null;
    }

    /** FeedbackApi.fetchFeedbackReason -> InoculationFeedbackReason: the option last chosen for the child's date, or null. */
    synchronized Object feedbackGiven(Call c) throws ApiError {
        long childId = FeedbackEndpoints.ownChild(c, c.number("childId"));
        String nextTime = c.string("nextTime");
        Long source = c.number("source");
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            JsonObject f = feedbacks.get(i);
            if (f.get("childId").getAsLong() == childId && java.util.Objects.equals(nextTime, LibraryEndpoints.str(f, "nextTime"))
                    && java.util.Objects.equals(source, f.has("source") && !f.get("source").isJsonNull() ? LibraryEndpoints.num(f, "source") : null)) {
                return feedbackOption(f.get("configId").getAsLong()).deepCopy();
            }
        }
        return null;
    }

    // ---- helpers

    private JsonObject feedbackOption(Long id) {
        for (JsonObject o : feedbackOptions) {
            if (id != null && o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }


    private Message own(long userId, long messageId) throws ApiError {
        Message m = messages.get(messageId);
        if (m == null || m.userId != userId) {
            throw new ApiError(Codes.BAD_PARAMETER, "消息不存在");
        }
        return m;
    }

    List<Message> newestFirst(long userId, Set<Integer> types) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.userId == userId && (types == null || types.contains(m.messageType))) {
                list.add(0, m);
            }
        }
        return list;
    }

    /** An int array parameter; null when it is absent (no filter). */
    private static Set<Integer> intSet(Call c, String key) throws ApiError {
        JsonArray array = array(c, key);
        if (array == null) {
            return null;
        }
        Set<Integer> set = new HashSet<>();
        for (JsonElement e : array) {
            set.add(e.getAsInt());
        }
        return set;
    }

    private static Set<Long> longSet(Call c, String key) throws ApiError {
        JsonArray array = array(c, key);
        Set<Long> set = new java.util.LinkedHashSet<>();
        if (array != null) {
            for (JsonElement e : array) {
                set.add(e.getAsLong());
            }
        }
        return set;
    }

    private static JsonArray array(Call c, String key) throws ApiError {
        JsonElement e = c.params.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            if (e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
            return e.getAsJsonArray();
        } catch (RuntimeException ex) {
            throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 " + key);
        }
    }
}
