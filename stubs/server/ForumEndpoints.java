package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static server.LibraryEndpoints.now;
import static server.LibraryEndpoints.page;

/**
 * The forum ("circle", JLQ) and bbs calls of the app: com.evrodor.module.base.model.forum.ForumApi,
 * the forum part of base.api.AdvertisementApi and AnalysisApi (forum/content/...), and
 * base.model.bbs.BbsApi, ArticleApi.getHotArticles (bbs/growthHealth/..., bbs/content/list,
 * bbs/content/growthRecommendContent).
 *
 * Users' data is kept for the life of the server: posts (subjects), their comments and the replies
 * to comments (a reply hangs under its thread's top comment and names the author it answers as
 * feedUser), praises, collects, complaints, PK votes. A post added shows in its category's, its
 * topic's, its author's and the city's lists; reading it counts a read; a praise or collect stands
 * until it is taken back; deleting a post or comment (the author's own) takes its comments along.
 * Topic (TopicDetail.type 1 forum: posts; 2 circle: comments; 3 PK: comments of two sides chosen
 * with addPKView), category and bbs data are published by a test or run with the public methods
 * (addCategory, addTopic, stick, publishModule, publishModulePicture, publishBbs); a topic's join
 * number is the count of users who posted, commented or voted in it.
 */
public class ForumEndpoints {

    /** JLQDataDetailedResponse.POST_NOT_EXIST: the post is gone (deleted, or never was). */
    static final String POST_NOT_EXIST = "01000100000";
    /** The category lists: getSubjectCategoryList, getSubjectLabelCategoryList, getSecondarySubjectCategoryList. */
    public static final String CATEGORIES_FORUM = "forum";
    public static final String CATEGORIES_LABEL = "label";
    public static final String CATEGORIES_SECONDARY = "secondary";
    /** TopicDetail.type (JLQTopicDetailActivity.TYPE_*). */
    public static final int TOPIC_FORUM = 1;
    public static final int TOPIC_CIRCLE = 2;
    public static final int TOPIC_PK = 3;
    /** Replies shown under each top comment of a list (CommentListAdapter.previewCount). */
    static final int PREVIEW = 3;
    /** JLQDetailedInfoActivity's comment page (getSubjectReplyList sends no size). */
    static final int REPLY_PAGE = 10;
    /** How many items the hot lists show (the find and home screens' topics, the hot articles). */
    static final int HOT_COUNT = 5;
    /** A post with this many praises and comments together is hot (JLQData.isHot). */
    static final int HOT_POST = 10;
    /** BbsRepository.LIST_POSITION_TODAY / LIST_POSITION_HISTORY. */
    static final int BBS_TODAY = 10;

    static class Subject {
        long id;
        long userId;
        String userName;
        String userAvatar;
        String title;
        String content;
        JsonArray imgs;
        Long categoryId;
        Long topicId;
        Long cityId;
        String cityText;
        String birthday;
        String createTime;
        long created;
        /** The post's or its last comment's time: the default order of a category. */
        long active;
        int reads;
        final Set<Long> praisers = new LinkedHashSet<>();
    }

    static class Comment {
        long id;
        long userId;
        String userName;
        String userAvatar;
        Long subjectId;
        Long topicId;
        /** The thread's top comment; null for a top comment. */
        Long parent;
        /** The author answered by a reply. */
        Long feedUserId;
        String feedUserName;
        String feedUserAvatar;
        String content;
        Long cityId;
        String cityText;
        int viewType;
        String viewText;
        String createTime;
        long created;
        boolean stick;
        final Set<Long> praisers = new LinkedHashSet<>();
    }

    static class Topic {
        long id;
        JsonObject detail;
        /** userId -> PK side chosen (1 or 2). */
        final Map<Long, Integer> views = new LinkedHashMap<>();
        final Set<Long> joined = new LinkedHashSet<>();

        int type() {
            return detail.has("type") ? detail.get("type").getAsInt() : TOPIC_FORUM;
        }

        String text(String key) {
            return detail.has(key) && !detail.get(key).isJsonNull() ? detail.get(key).getAsString() : null;
        }

        int count(int side) {
            int n = 0;
            for (int v : views.values()) {
                n += v == side ? 1 : 0;
            }
            return n;
        }
    }

    private final Store store;
    private long nextId = 1;
    private final Map<Long, Subject> subjects = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    /** list -> top categories (SubjectCategory fields, with subCategoryList). */
    private final Map<String, List<JsonObject>> categories = new LinkedHashMap<>();
    /** userId -> subjectId -> {type, collectTime}, in collecting order. */
    private final Map<Long, Map<Long, String[]>> collects = new LinkedHashMap<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    /** positionType -> bbs modules (BBSModule fields). */
    private final Map<Integer, List<JsonObject>> modules = new LinkedHashMap<>();
    /** moduleCode -> its pictures (BBSModuleContent.Picture fields). */
    private final Map<String, List<JsonObject>> pictures = new LinkedHashMap<>();
    /** bbs contents (BBS fields), newest first; bbsDays: id -> the day published. */
    private final List<JsonObject> bbs = new ArrayList<>();
    private final Map<Long, String> bbsDays = new LinkedHashMap<>();

    private ForumEndpoints(Store store) {
        this.store = store;
    }

    public static ForumEndpoints register(BackendServer server) {
        ForumEndpoints f = new ForumEndpoints(server.store());
        server.open("forum/content/getSubjectCategoryList", c -> f.categoryList(CATEGORIES_FORUM));
        server.open("forum/content/getSubjectLabelCategoryList", c -> f.categoryList(CATEGORIES_LABEL));
        server.open("forum/content/getSecondarySubjectCategoryList", c -> f.categoryList(CATEGORIES_SECONDARY));
        server.open("forum/content/getSubjectCategory", f::category);
        server.open("forum/content/getCategorySubjectList", f::categorySubjects);
        server.open("forum/content/getJlqData", f::citySubjects);
        server.open("forum/content/getLastTwentyFourHourOpenCount", f::openCount);
        server.open("forum/content/getMySubjects", f::userSubjects);
        server.open("forum/content/getSubject", f::subject);
        server.open("forum/content/isPraiseSubject", f::isPraised);
        server.open("forum/content/getSubjectCommentList", f::subjectComments);
        server.open("forum/content/getSubjectReplyList", f::replyList);
        server.open("forum/content/getSubCommentList", f::subComments);
        server.post("forum/content/addSubject", f::addSubject);
        server.post("forum/content/deleteSubject", f::deleteSubject);
        server.post("forum/content/addComment", f::addComment);
        server.post("forum/content/addSubjectComment", f::addComment);
        server.post("forum/content/replyComment", f::replyComment);
        server.post("forum/content/deleteComment", f::deleteComment);
        server.post("forum/content/praise-subject", c -> f.praiseSubject(c, true));
        server.post("forum/content/unpraise-subject", c -> f.praiseSubject(c, false));
        server.post("forum/content/praiseComment", c -> f.praiseComment(c, "commentId", true));
        server.post("forum/content/cancelCommentPraise", c -> f.praiseComment(c, "commentId", false));
        server.post("forum/content/praiseReply", c -> f.praiseComment(c, "replyId", true));
        server.post("forum/content/cancelReplyPraise", c -> f.praiseComment(c, "replyId", false));
        server.post("forum/content/subjectCollect", f::collect);
        server.post("forum/content/getSubjectCollectList", f::collectList);
        server.post("forum/content/complaint-content", f::complainSubject);
        server.post("forum/content/complaintComment", f::complainComment);
        server.open("forum/content/getSubjectTopicList", f::categoryTopics);
        server.open("forum/content/getForumTopicList", f::categoryTopics);
        server.open("forum/content/getSmallTopicList", c -> f.topicPage(c, false));
        server.open("forum/content/getHotTopicList", c -> f.topicPage(c, true));
        server.open("forum/content/getFindTopicList", c -> f.hotTopics());
        server.open("forum/content/getHomeHotTopicList", c -> f.hotTopics());
        server.open("forum/content/getTopicDetail", f::topicDetail);
        server.open("forum/content/getSinglePKTopic", f::pkTopic);
        server.open("forum/content/getTopicCommentList", f::topicSubjects);
        server.open("forum/content/getTalkTopicCommentList", f::talkComments);
        server.open("forum/content/getPKTopicCommentList", f::pkComments);
        server.post("forum/content/addPKView", f::addPkView);
        server.open("bbs/growthHealth/module/list", f::moduleList);
        server.open("bbs/growthHealth/content/list", f::moduleContents);
        server.open("bbs/content/list", f::bbsList);
        server.open("bbs/growthHealth/articleContent/list", c -> f.hotArticles());
        server.open("bbs/content/growthRecommendContent", server.home::recommend);
        return f;
    }

    // ---- publishing (tests and runs)

    /** Adds a category (DBSubjectCategory fields: name, code, sameCity, sameAge ...) to a list, under parentId when given; returns its id. */
    public synchronized long addCategory(String list, Long parentId, JsonObject category) {
        JsonObject copy = category.deepCopy();
        long id = nextId++;
        copy.addProperty("id", id);
        copy.addProperty("categoryLevel", parentId == null ? 1 : 2);
        if (parentId == null) {
            copy.add("subCategoryList", new JsonArray());
            categories.computeIfAbsent(list, k -> new ArrayList<>()).add(copy);
        } else {
            JsonObject parent = findCategory(parentId);
            if (parent == null || !parent.has("subCategoryList")) {
                throw new IllegalArgumentException("no top category " + parentId);
            }
            copy.addProperty("parentID", parentId);
            parent.getAsJsonArray("subCategoryList").add(copy);
        }
        return id;
    }

    /** Adds a topic (TopicDetail fields: name, type, categoryId, view1Text ...; "location" places it in its category's post list); returns its id. */
    public synchronized long addTopic(JsonObject detail) {
        Topic t = new Topic();
        t.id = nextId++;
        t.detail = detail.deepCopy();
        topics.put(t.id, t);
        return t.id;
    }

    /** Pins (or unpins) a post's comment: getSubjectReplyList lists it among the tops. */
    public synchronized void stick(long commentId, boolean stick) {
        Comment cm = comments.get(commentId);
        if (cm != null) {
            cm.stick = stick;
        }
    }

    /** Adds a growth-and-health module (BBSModule fields: code, name, description, moreUrl) at a position type. */
    public synchronized void publishModule(int positionType, JsonObject module) {
        modules.computeIfAbsent(positionType, k -> new ArrayList<>()).add(module.deepCopy());
    }

    /** Adds a picture (pictureUrl, detailUrl) to a module's content. */
    public synchronized void publishModulePicture(String moduleCode, JsonObject picture) {
        JsonObject copy = picture.deepCopy();
        copy.addProperty("id", nextId++);
        pictures.computeIfAbsent(moduleCode, k -> new ArrayList<>()).add(copy);
    }

    /** Publishes a bbs content today (BBS fields: moduleCode, title, summary, webUrl, imgUrls ...); returns its id. */
    public synchronized long publishBbs(JsonObject content) {
        JsonObject copy = content.deepCopy();
        long id = nextId++;
        copy.addProperty("id", id);
        bbs.add(0, copy);
        bbsDays.put(id, now().substring(0, 10));
        return id;
    }

    // ---- categories

    Object categoryList(String list) {
        synchronized (this) {
            JsonArray out = new JsonArray();
            for (JsonObject category : categories.getOrDefault(list, new ArrayList<>())) {
                out.add(category.deepCopy());
            }
            return out;
        }
    }

    /** ForumApi.getSubjectCategory -> DBSubjectCategory (of any list), null when unknown. */
    synchronized Object category(Call c) throws ApiError {
        JsonObject category = findCategory(required(c, "categoryId"));
        if (category == null) {
            return null;
        }
        JsonObject out = category.deepCopy();
        out.remove("subCategoryList");
        return out;
    }

    private JsonObject findCategory(Long id) {
        if (id == null) {
            return null;
        }
        for (List<JsonObject> list : categories.values()) {
            for (JsonObject top : list) {
                if (top.get("id").getAsLong() == id) {
                    return top;
                }
                for (JsonElement sub : top.getAsJsonArray("subCategoryList")) {
                    if (sub.getAsJsonObject().get("id").getAsLong() == id) {
                        return sub.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private static boolean flag(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    // ---- post lists

    /**
     * ForumApi.getCategorySubjects -> List<JLQData>: the posts of the category (type 1: with its
     * sub categories), of the caller's city (cityId) in a same-city category and of the caller's
     * child's birth month (birthday) in a same-age category; orderBy 1 latest active first, else
     * newest posted first.
     */
    synchronized Object categorySubjects(Call c) throws ApiError {
        Long categoryId = c.number("categoryId");
        JsonObject category = findCategory(categoryId);
        Set<Long> ids = new LinkedHashSet<>();
        if (categoryId != null) {
            ids.add(categoryId);
            if (intParam(c, "type", 1) == 1 && category != null && category.has("subCategoryList")) {
                for (JsonElement sub : category.getAsJsonArray("subCategoryList")) {
                    ids.add(sub.getAsJsonObject().get("id").getAsLong());
                }
            }
        }
        Long cityId = c.number("cityId");
        String month = c.has("birthday") && c.string("birthday").length() >= 7 ? c.string("birthday").substring(0, 7) : null;
        boolean sameCity = flag(category, "sameCity");
        boolean sameAge = flag(category, "sameAge");
        List<Subject> list = subjects(s -> (ids.isEmpty() || ids.contains(s.categoryId))
                && (!sameCity || cityId != null && cityId.equals(s.cityId))
                && (!sameAge || month != null && s.birthday != null && s.birthday.startsWith(month)));
        if (intParam(c, "orderBy", 1) == 1) {
            list.sort(Comparator.comparingLong((Subject s) -> s.active).reversed());
        }
        return jlqPage(list, viewer(c), c);
    }

    /** AdvertisementApi.getJlqData -> List<JLQData>: the posts of the city (regionId; all when none), newest first. */
    synchronized Object citySubjects(Call c) throws ApiError {
        Long regionId = c.number("regionId");
        return jlqPage(subjects(s -> regionId == null || regionId.equals(s.cityId)), viewer(c), c);
    }

    /** ForumApi.getMySubjects -> List<JLQData>: the target user's posts, newest first (the older API.getMySubjects names none: the caller's own). */
    synchronized Object userSubjects(Call c) throws ApiError {
        Long target = c.has("targetUserId") ? Long.valueOf(required(c, "targetUserId")) : viewer(c);
        if (target == null) {
            throw new ApiError(Codes.TOKEN_INVALID, "请先登录");
        }
        return jlqPage(subjects(s -> s.userId == target.longValue()), viewer(c), c);
    }

    /** ForumApi.getTopicComments -> List<JLQData>: the posts of a forum topic, newest first. */
    synchronized Object topicSubjects(Call c) throws ApiError {
        long topicId = topic(c).id;
        return jlqPage(subjects(s -> s.topicId != null && s.topicId == topicId), viewer(c), c);
    }

    /** ForumApi.getLastDayOpenCount -> Long: the users who posted or commented in the city over the last 24 hours. */
    synchronized Object openCount(Call c) throws ApiError {
        Long cityId = c.number("cityId");
        long since = System.currentTimeMillis() - 24L * 3600 * 1000;
        Set<Long> users = new LinkedHashSet<>();
        for (Subject s : subjects.values()) {
            if (s.created >= since && (cityId == null || cityId.equals(s.cityId))) {
                users.add(s.userId);
            }
        }
        for (Comment cm : comments.values()) {
            if (cm.created >= since && (cityId == null || cityId.equals(cm.cityId))) {
                users.add(cm.userId);
            }
        }
        return (long) users.size();
    }

    /** Posts that pass, newest first. */
    private List<Subject> subjects(Predicate<Subject> test) {
        List<Subject> out = new ArrayList<>();
        for (Subject s : subjects.values()) {
            if (test.test(s)) {
                out.add(0, s);
            }
        }
        return out;
    }

    private JsonArray jlqPage(List<Subject> list, Long viewer, Call c) throws ApiError {
        JsonArray out = new JsonArray();
        for (Subject s : page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20))) {
            out.add(jlq(s, viewer));
        }
        return out;
    }

    /** A post as JLQData, seen by viewer (null: not signed in). */
    private JsonObject jlq(Subject s, Long viewer) {
        int all = 0;
        int replies = 0;
        for (Comment cm : comments.values()) {
            if (s.id == nz(cm.subjectId)) {
                all++;
                replies += cm.parent != null ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        JsonObject stats = new JsonObject();
        stats.addProperty("commentQty", all);
        stats.addProperty("praiseQty", s.praisers.size());
        stats.addProperty("readQty", s.reads);
        stats.addProperty("replyQty", replies);
        o.add("stats", stats);
        o.addProperty("content", s.content);
        o.add("imgs", s.imgs.deepCopy());
        o.addProperty("isHot", s.praisers.size() + all >= HOT_POST);
        o.addProperty("topicId", nz(s.topicId));
        o.addProperty("subjectTitle", s.title);
        o.addProperty("cityText", s.cityText);
        o.addProperty("createTime", s.createTime);
        o.addProperty("readNumber", s.reads);
        o.addProperty("isSelf", viewer != null && viewer == s.userId);
        JsonObject category = findCategory(s.categoryId);
        if (category != null) {
            o.add("categoryId", category.get("id"));
            o.add("categoryName", category.get("name"));
            o.add("categoryLevel", category.get("categoryLevel"));
        }
        String[] collect = viewer == null ? null : collects.getOrDefault(viewer, new LinkedHashMap<>()).get(s.id);
        o.addProperty("isCollect", collect != null);
        o.addProperty("collectTime", collect == null ? null : collect[1]);
        o.addProperty("isPraise", viewer != null && s.praisers.contains(viewer));
        o.add("user", user(s.userId, s.userName, s.userAvatar));
        return o;
    }

    private static JsonObject user(Long id, String name, String avatar) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("nickName", name);
        u.addProperty("avatar", avatar);
        return u;
    }

    // ---- one post

    /** ForumApi.getSubject -> JLQDataDetailedResponse: the post, a read counted; POST_NOT_EXIST when it is gone. */
    synchronized Object subject(Call c) throws ApiError {
        Subject s = subject(required(c, "subjectId"));
        s.reads++;
        return jlq(s, viewer(c));
    }

    /** AnalysisApi.getPraiseStatus -> ResultFlag {flag: 1 praised by the caller, else 0}. */
    synchronized Object isPraised(Call c) throws ApiError {
        Long viewer = viewer(c);
        JsonObject flag = new JsonObject();
        flag.addProperty("flag", viewer != null && subject(required(c, "subjectId")).praisers.contains(viewer) ? 1 : 0);
        return flag;
    }

    /**
     * ForumApi.addSubject -> Long (the new post's id): listed first in its category, topic, the author's and the city's lists;
     * its pictures (upload keys) are kept at the address they are served at.
     */
    synchronized Object addSubject(Call c) throws ApiError {
        Store.User user = c.user();
        Subject s = new Subject();
        s.content = c.required("content");
        s.title = c.string("subjectTitle");
        s.categoryId = c.number("categoryId");
        if (s.categoryId != null && findCategory(s.categoryId) == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "分类不存在");
        }
        Long topicId = c.number("topicId");
        if (topicId != null && topicId > 0) {
            Topic t = topic(topicId);
            s.topicId = topicId;
            t.joined.add(user.id);
        }
        JsonElement imgs = c.params.get("imgs");
        s.imgs = new JsonArray();
        for (JsonElement img : imgs != null && imgs.isJsonArray() ? imgs.getAsJsonArray() : new JsonArray()) {
            s.imgs.add(c.fileUrl(img.getAsString()));
        }
        s.id = nextId++;
        s.userId = user.id;
        s.userName = c.has("userName") ? c.string("userName") : user.nickname;
        s.userAvatar = c.has("userAvatar") ? c.string("userAvatar") : user.avatar;
        s.cityId = c.number("cityId");
        s.cityText = c.string("cityText");
        s.birthday = c.string("birthday");
        s.createTime = now();
        s.created = System.currentTimeMillis();
        s.active = s.created;
        subjects.put(s.id, s);
        store.log("forum post " + s.id + " by account " + user.id);
        return s.id;
    }

    /** ForumApi.deleteSubject: the author's own post goes, with its comments -> Void */
    synchronized Object deleteSubject(Call c) throws ApiError {
        Store.User user = c.user();
        Subject s = subject(required(c, "subjectId"));
        if (s.userId != user.id) {
            throw new ApiError(Codes.BAD_PARAMETER, "不能删除他人的帖子");
        }
        subjects.remove(s.id);
        comments.values().removeIf(cm -> s.id == nz(cm.subjectId));
        for (Map<Long, String[]> mine : collects.values()) {
            mine.remove(s.id);
        }
        return null;
    }

    /** praise-subject / unpraise-subject -> Boolean: whether the caller's praise changed. */
    synchronized Object praiseSubject(Call c, boolean on) throws ApiError {
        Store.User user = c.user();
        Subject s = subject(required(c, "subjectId"));
        return on ? s.praisers.add(user.id) : s.praisers.remove(user.id);
    }

    /** ForumApi.collectSubject -> Boolean: status 1 collects the post, 2 takes it out; whether it changed. */
    synchronized Object collect(Call c) throws ApiError {
        Store.User user = c.user();
        Subject s = subject(required(c, "subjectId"));
        Map<Long, String[]> mine = collects.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
        if (intParam(c, "status", 1) == 1) {
            return mine.putIfAbsent(s.id, new String[]{String.valueOf(intParam(c, "type", 1)), now()}) == null;
        }
        return mine.remove(s.id) != null;
    }

    /** ForumApi.getSubjectCollects -> List<JLQData>: the caller's collected posts of that type, last collected first. */
    synchronized Object collectList(Call c) throws ApiError {
        Store.User user = c.user();
        String type = String.valueOf(intParam(c, "type", 1));
        List<Subject> list = new ArrayList<>();
        for (Map.Entry<Long, String[]> e : collects.getOrDefault(user.id, new LinkedHashMap<>()).entrySet()) {
            if (e.getValue()[0].equals(type) && subjects.containsKey(e.getKey())) {
                list.add(0, subjects.get(e.getKey()));
            }
        }
        return jlqPage(list, user.id, c);
    }

    /** ForumApi.reportSubject -> Boolean: the complaint (type, reasonName, content) is kept. */
    synchronized Object complainSubject(Call c) throws ApiError {
        Store.User user = c.user();
        Subject s = subject(required(c, "srcId"));
        return complain(c, user, "subject", s.id);
    }

    /** ForumApi.reportComment / reportTopicComment -> Boolean: the complaint is kept. */
    synchronized Object complainComment(Call c) throws ApiError {
        Store.User user = c.user();
        return complain(c, user, "comment", comment(required(c, "commentId")).id);
    }

    private boolean complain(Call c, Store.User user, String kind, long id) throws ApiError {
        JsonObject complaint = new JsonObject();
        complaint.addProperty("kind", kind);
        complaint.addProperty("srcId", id);
        complaint.addProperty("userId", user.id);
        complaint.addProperty("reasonName", c.required("reasonName"));
        complaint.addProperty("content", c.string("content"));
        complaint.addProperty("createTime", now());
        complaints.add(complaint);
        store.log("complaint on " + kind + " " + id + " by account " + user.id);
        return true;
    }

    // ---- comments

    /**
     * ForumApi.addSubjectComment / addTopicComment, AdvertisementApi.commentSubject -> Long: a top
     * comment on the post (subjectId) or, without one, on the topic; on a PK topic it takes the
     * side the caller voted.
     */
    synchronized Object addComment(Call c) throws ApiError {
        Store.User user = c.user();
        Comment cm = newComment(c, user);
        Long subjectId = c.number("subjectId");
        if (subjectId != null && subjectId > 0) {
            Subject s = subject(subjectId);
            cm.subjectId = s.id;
            cm.topicId = s.topicId;
            s.active = cm.created;
        } else {
            Topic t = topic(c);
            cm.topicId = t.id;
            if (t.type() == TOPIC_PK) {
                cm.viewType = t.views.getOrDefault(user.id, 0);
                cm.viewText = cm.viewType == 0 ? null : t.text("view" + cm.viewType + "Text");
            }
        }
        return add(cm);
    }

    /** ForumApi/AdvertisementApi.replyComment -> Long: a reply to a comment or reply, in its thread. */
    synchronized Object replyComment(Call c) throws ApiError {
        Store.User user = c.user();
        Comment target = comment(required(c, "commentId"));
        Comment cm = newComment(c, user);
        cm.parent = target.parent != null ? target.parent : target.id;
        cm.subjectId = target.subjectId;
        cm.topicId = target.topicId;
        cm.feedUserId = target.userId;
        cm.feedUserName = target.userName;
        cm.feedUserAvatar = target.userAvatar;
        if (target.subjectId != null && subjects.containsKey(target.subjectId)) {
            subjects.get(target.subjectId).active = cm.created;
        }
        return add(cm);
    }

    private Comment newComment(Call c, Store.User user) throws ApiError {
        Comment cm = new Comment();
        cm.content = c.required("content");
        cm.userId = user.id;
        cm.userName = c.has("userName") ? c.string("userName") : user.nickname;
        cm.userAvatar = c.has("userAvatar") ? c.string("userAvatar") : user.avatar;
        cm.cityId = c.number("cityId");
        cm.cityText = c.string("cityText");
        cm.createTime = now();
        cm.created = System.currentTimeMillis();
        return cm;
    }

    private long add(Comment cm) {
        cm.id = nextId++;
        comments.put(cm.id, cm);
        if (cm.topicId != null && topics.containsKey(cm.topicId)) {
            topics.get(cm.topicId).joined.add(cm.userId);
        }
        store.log("forum comment " + cm.id + " by account " + cm.userId);
        return cm.id;
    }

    /** ForumApi.deleteSubjectComment / deleteTopicComment: the author's own comment goes, a top comment with its replies -> Void */
    synchronized Object deleteComment(Call c) throws ApiError {
        Store.User user = c.user();
        Comment cm = comment(required(c, "commentId"));
        if (cm.userId != user.id) {
            throw new ApiError(Codes.BAD_PARAMETER, "不能删除他人的评论");
        }
        comments.values().removeIf(o -> o.id == cm.id || o.parent != null && o.parent == cm.id);
        return null;
    }

    /** praiseComment / cancelCommentPraise / praiseReply / cancelReplyPraise -> Boolean: whether the caller's praise changed. */
    synchronized Object praiseComment(Call c, String key, boolean on) throws ApiError {
        Store.User user = c.user();
        Comment cm = comment(required(c, key));
        return on ? cm.praisers.add(user.id) : cm.praisers.remove(user.id);
    }

    /** ForumApi.getSubjectComments -> List<Reply>: the post's top comments, newest first, each with its first replies. */
    synchronized Object subjectComments(Call c) throws ApiError {
        long subjectId = subject(required(c, "subjectId")).id;
        return replyPage(tops(cm -> subjectId == nz(cm.subjectId)), viewer(c), intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /**
     * AnalysisApi.getReplyList -> ResultJLQReplyList {total, list, tops}: a page of REPLY_PAGE top
     * comments (the page holding replyId when it is given and not the first page), and the pinned ones.
     */
    synchronized Object replyList(Call c) throws ApiError {
        long subjectId = subject(required(c, "subjectId")).id;
        Long viewer = viewer(c);
        List<Comment> all = tops(cm -> subjectId == nz(cm.subjectId));
        int page = intParam(c, "page", 1);
        Long replyId = c.number("replyId");
        if (replyId != null && !"true".equals(c.string("isFirst")) && comments.containsKey(replyId)) {
            Comment target = comments.get(replyId);
            int at = all.indexOf(target.parent == null ? target : comments.get(target.parent));
            page = at < 0 ? page : at / REPLY_PAGE + 1;
        }
        JsonArray tops = new JsonArray();
        for (Comment cm : all) {
            if (cm.stick) {
                tops.add(reply(cm, viewer, true));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("total", all.size());
        out.add("list", replyPage(all, viewer, page, REPLY_PAGE));
        out.add("tops", tops);
        return out;
    }

    /** ForumApi.getSubComments -> List<Reply>: the replies of a top comment after minId, oldest first, up to pageSize. */
    synchronized Object subComments(Call c) throws ApiError {
        Comment top = comment(required(c, "commentId"));
        Long minId = c.number("minId");
        int size = intParam(c, "pageSize", 8);
        Long viewer = viewer(c);
        JsonArray out = new JsonArray();
        for (Comment cm : comments.values()) {
            if (out.size() < size && cm.parent != null && cm.parent == top.id && (minId == null || cm.id > minId)) {
                out.add(reply(cm, viewer, false));
            }
        }
        return out;
    }

    /** ForumApi.getTalkTopicComments -> List<Reply>: the topic's top comments, newest first. */
    synchronized Object talkComments(Call c) throws ApiError {
        long topicId = topic(c).id;
        return replyPage(tops(cm -> cm.subjectId == null && cm.topicId != null && cm.topicId == topicId),
                viewer(c), intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** ForumApi.getPkTopicComments -> PKCommentData {commentCount, commentsData}: the comments of side viewType (0: both), newest first. */
    synchronized Object pkComments(Call c) throws ApiError {
        long topicId = topic(c).id;
        int side = intParam(c, "viewType", 0);
        List<Comment> list = tops(cm -> cm.subjectId == null && cm.topicId != null && cm.topicId == topicId
                && (side == 0 || cm.viewType == side));
        JsonObject out = new JsonObject();
        out.addProperty("commentCount", list.size());
        out.add("commentsData", replyPage(list, viewer(c), intParam(c, "page", 1), intParam(c, "pageSize", 20)));
        return out;
    }

    /** Top comments that pass, newest first. */
    private List<Comment> tops(Predicate<Comment> test) {
        List<Comment> out = new ArrayList<>();
        for (Comment cm : comments.values()) {
            if (cm.parent == null && test.test(cm)) {
                out.add(0, cm);
            }
        }
        return out;
    }

    private JsonArray replyPage(List<Comment> list, Long viewer, int page, int pageSize) {
        JsonArray out = new JsonArray();
        for (Comment cm : page(list, page, pageSize)) {
            out.add(reply(cm, viewer, true));
        }
        return out;
    }

    /** A comment as Reply, seen by viewer; a top comment with its first PREVIEW replies when withReplies. */
    private JsonObject reply(Comment cm, Long viewer, boolean withReplies) {
        JsonObject o = new JsonObject();
        o.addProperty("id", cm.id);
        o.addProperty("content", cm.content);
        o.addProperty("createTime", cm.createTime);
        o.addProperty("subjectId", nz(cm.subjectId));
        o.add("user", user(cm.userId, cm.userName, cm.userAvatar));
        o.addProperty("cityText", cm.cityText);
        if (cm.feedUserId != null) {
            o.add("feedUser", user(cm.feedUserId, cm.feedUserName, cm.feedUserAvatar));
        }
        o.addProperty("viewType", cm.viewType);
        o.addProperty("viewText", cm.viewText);
        o.addProperty("praiseQty", cm.praisers.size());
        o.addProperty("isPraise", viewer != null && cm.praisers.contains(viewer));
        o.addProperty("isSelf", viewer != null && viewer == cm.userId);
        o.addProperty("isStick", cm.stick);
        if (cm.parent != null) {
            o.addProperty("feedTopCommentId", cm.parent);
        } else {
            JsonArray replies = new JsonArray();
            int count = 0;
            for (Comment r : comments.values()) {
                if (r.parent != null && r.parent == cm.id) {
                    count++;
                    if (withReplies && replies.size() < PREVIEW) {
                        replies.add(reply(r, viewer, false));
                    }
                }
            }
            o.addProperty("commentQty", count);
            if (withReplies) {
                o.add("feedCommentList", replies);
            }
        }
        return o;
    }

    // ---- topics

    /** ForumApi.getSubjectTopics (categoryId) / AdvertisementApi.getForumTopics -> List<ResultForumTopic>: the category's topics (all without one). */
    synchronized Object categoryTopics(Call c) throws ApiError {
        Long categoryId = c.number("categoryId");
        Long viewer = viewer(c);
        JsonArray out = new JsonArray();
        for (Topic t : topics.values()) {
            if (categoryId == null || t.detail.has("categoryId") && t.detail.get("categoryId").getAsLong() == categoryId) {
                out.add(forumTopic(t, viewer));
            }
        }
        return out;
    }

    /** getSmallTopicList (all topics, newest first) / getHotTopicList (most joined first) -> List<DBTopic>, paged. */
    synchronized Object topicPage(Call c, boolean hot) throws ApiError {
        JsonArray out = new JsonArray();
        for (Topic t : page(topicList(hot), intParam(c, "page", 1), intParam(c, "pageSize", 20))) {
            out.add(dbTopic(t));
        }
        return out;
    }

    /** getFindTopicList / getHomeHotTopicList -> List<DBTopic>: the HOT_COUNT most joined topics. */
    synchronized Object hotTopics() {
        JsonArray out = new JsonArray();
        for (Topic t : page(topicList(true), 1, HOT_COUNT)) {
            out.add(dbTopic(t));
        }
        return out;
    }

    private List<Topic> topicList(boolean hot) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            list.add(0, t);
        }
        if (hot) {
            list.sort(Comparator.comparingInt((Topic t) -> t.joined.size()).reversed());
        }
        return list;
    }

    /** ForumApi.getTopicDetail -> TopicDetail, with the caller's PK side (viewType) and the counts. */
    synchronized Object topicDetail(Call c) throws ApiError {
        return topicDetail(topic(c), viewer(c));
    }

    /** ForumApi.getSinglePkTopic -> TopicDetail: the newest PK topic, null when there is none. */
    synchronized Object pkTopic(Call c) {
        Long viewer = viewer(c);
        for (Topic t : topicList(false)) {
            if (t.type() == TOPIC_PK) {
                return topicDetail(t, viewer);
            }
        }
        return null;
    }

    /** ForumApi.addPkView -> Boolean: the caller takes side viewType (1 or 2) of the PK topic; false when a side was taken already. */
    synchronized Object addPkView(Call c) throws ApiError {
        Store.User user = c.user();
        Topic t = topic(c);
        int side = intParam(c, "viewType", 0);
        if (t.type() != TOPIC_PK || side != 1 && side != 2) {
            throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 viewType");
        }
        if (t.views.containsKey(user.id)) {
            return false;
        }
        t.views.put(user.id, side);
        t.joined.add(user.id);
        return true;
    }

    private JsonObject topicDetail(Topic t, Long viewer) {
        JsonObject o = t.detail.deepCopy();
        o.remove("location");
        o.addProperty("topicId", t.id);
        o.addProperty("type", t.type());
        o.addProperty("viewType", viewer == null ? 0 : t.views.getOrDefault(viewer, 0));
        o.addProperty("view1Count", t.count(1));
        o.addProperty("view2Count", t.count(2));
        o.addProperty("joinNumber", t.joined.size());
        return o;
    }

    /** A topic as ResultForumTopic: list holds its three most praised comments (a forum topic: its newest posts). */
    private JsonObject forumTopic(Topic t, Long viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("name", t.text("name"));
        JsonObject category = t.detail.has("categoryId") ? findCategory(t.detail.get("categoryId").getAsLong()) : null;
        o.add("categoryName", category == null ? null : category.get("name"));
        o.addProperty("topicType", t.type());
        o.addProperty("viewType", viewer == null ? 0 : t.views.getOrDefault(viewer, 0));
        o.addProperty("view1Count", t.count(1));
        o.addProperty("view2Count", t.count(2));
        o.addProperty("view1Text", t.text("view1Text"));
        o.addProperty("view2Text", t.text("view2Text"));
        JsonArray hot = new JsonArray();
        if (t.type() == TOPIC_FORUM) {
            for (Subject s : page(subjects(s -> s.topicId != null && s.topicId == t.id), 1, 3)) {
                hot.add(hotReply(s.content, s.userName, s.userAvatar));
            }
        } else {
            List<Comment> list = tops(cm -> cm.subjectId == null && cm.topicId != null && cm.topicId == t.id);
            list.sort(Comparator.comparingInt((Comment cm) -> cm.praisers.size()).reversed());
            for (Comment cm : page(list, 1, 3)) {
                hot.add(hotReply(cm.content, cm.userName, cm.userAvatar));
            }
        }
        o.add("list", hot);
        o.addProperty("joinNumber", t.joined.size());
        o.add("location", t.detail.get("location"));
        return o;
    }

    private static JsonObject hotReply(String content, String name, String avatar) {
        JsonObject o = new JsonObject();
        o.addProperty("content", content);
        o.addProperty("userName", name);
        o.addProperty("userAvatar", avatar);
        return o;
    }

    /** A topic as DBTopic (no id: the app keys its rows itself). */
    private JsonObject dbTopic(Topic t) {
        JsonObject o = new JsonObject();
        o.addProperty("topicId", t.id);
        o.addProperty("name", t.text("name"));
        o.addProperty("image", t.text("image"));
        o.addProperty("guideText", t.text("guideText"));
        o.addProperty("type", t.type());
        o.addProperty("joinNumber", t.joined.size());
        return o;
    }

    // ---- bbs

    /** BbsApi.listGrowthHealthModules -> List<BBSModule>: the modules of the position type. */
    synchronized Object moduleList(Call c) throws ApiError {
        JsonArray out = new JsonArray();
        for (JsonObject m : modules.getOrDefault(intParam(c, "positionType", 0), new ArrayList<>())) {
            out.add(m.deepCopy());
        }
        return out;
    }

    /** BbsApi.listModuleContents -> BBSModuleContent {pictureList, contentList}: the module's pictures and contents, newest first. */
    synchronized Object moduleContents(Call c) throws ApiError {
        String code = c.required("moduleCode");
        JsonArray pictureList = new JsonArray();
        for (JsonObject p : pictures.getOrDefault(code, new ArrayList<>())) {
            pictureList.add(p.deepCopy());
        }
        JsonArray contentList = new JsonArray();
        for (JsonObject b : bbs) {
            if (b.has("moduleCode") && code.equals(b.get("moduleCode").getAsString())) {
                JsonObject o = new JsonObject();
                o.add("id", b.get("id"));
                o.add("title", b.get("title"));
                o.add("doctorDescription", b.get("summary"));
                o.add("price", b.get("price"));
                o.add("commentQty", b.get("commentQty"));
                o.add("readQty", b.get("readQty"));
                o.add("detailUrl", b.get("webUrl"));
                JsonElement imgs = b.get("imgUrls");
                o.add("imageUrl", imgs != null && imgs.isJsonArray() && imgs.getAsJsonArray().size() > 0 ? imgs.getAsJsonArray().get(0) : null);
                o.add("certificationStatus", b.get("certificationStatus"));
                o.addProperty("type", b.has("videoUrl") ? 2 : 1);
                o.add("groupName", b.get("groupName"));
                contentList.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("pictureList", pictureList);
        out.add("contentList", contentList);
        return out;
    }

    /**
     * BbsApi.listContents -> ResultBBSList: position 10 todayList, today's contents older than
     * lastId; else historyList, the earlier days' contents; newest first, paged.
     */
    synchronized Object bbsList(Call c) throws ApiError {
        boolean today = intParam(c, "position", BBS_TODAY) == BBS_TODAY;
        String day = now().substring(0, 10);
        Long lastId = c.number("lastId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : bbs) {
            long id = b.get("id").getAsLong();
            if (day.equals(bbsDays.get(id)) == today && (!today || lastId == null || id < lastId)) {
                list.add(b.deepCopy());
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject b : page(list, today && lastId != null ? 1 : intParam(c, "page", 1), intParam(c, "pageSize", 20))) {
            items.add(b);
        }
        JsonObject out = new JsonObject();
        out.add(today ? "todayList" : "historyList", items);
        return out;
    }

    /** ArticleApi.getHotArticles -> HotArticle {contentList: [{id, title, detailUrl}]}: the most read contents. */
    synchronized Object hotArticles() {
        List<JsonObject> list = new ArrayList<>(bbs);
        list.sort(Comparator.comparingInt((JsonObject b) -> b.has("readQty") ? b.get("readQty").getAsInt() : 0).reversed());
        JsonArray contentList = new JsonArray();
        for (JsonObject b : page(list, 1, HOT_COUNT)) {
            JsonObject o = new JsonObject();
            o.add("id", b.get("id"));
            o.add("title", b.get("title"));
            o.add("detailUrl", b.get("webUrl"));
            contentList.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("contentList", contentList);
        return out;
    }

    // ---- shared helpers

    /** The signed-in caller, null when the call carries no valid token (open paths read for anyone). */
    private Long viewer(Call c) {
        Store.Session s = c.session() != null ? c.session() : store.session(c.token);
        return s == null || !s.valid || s.expired() ? null : s.userId;
    }

    private Subject subject(long id) throws ApiError {
        Subject s = subjects.get(id);
        if (s == null) {
            throw new ApiError(POST_NOT_EXIST, "该帖子已被删除");
        }
        return s;
    }

    private Comment comment(long id) throws ApiError {
        Comment cm = comments.get(id);
        if (cm == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "评论不存在");
        }
        return cm;
    }

    private Topic topic(Call c) throws ApiError {
        return topic(required(c, "topicId"));
    }

    private Topic topic(long id) throws ApiError {
        Topic t = topics.get(id);
        if (t == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "话题不存在");
        }
        return t;
    }

    private static long nz(Long value) {
        return value == null ? 0 : value;
    }

    private static long required(Call c, String key) throws ApiError {
        Long value = c.number(key);
        if (value == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 " + key);
        }
        return value;
    }

    private static int intParam(Call c, String key, int otherwise) throws ApiError {
        Long value = c.number(key);
        return value == null ? otherwise : value.intValue();
    }
}
