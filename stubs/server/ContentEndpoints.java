package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's answers to the content calls of the app: article comments and favourites
 * (com.evrodor.module.base.model.article.ArticleApi), lesson comments
 * (base.model.lesson.LessonCommentApi) and the informed-consent signature
 * (base.model.consent.sign.VaccineConsentApi, vcc/paper/...). State is kept for the life of the
 * server: a comment posted is listed (newest first) until it is deleted; favouriting an article
 * (flag 1) puts it in the account's favourites and flag 0 takes it out; a consent signed with
 * uploadSignData is what queryByConditions answers for the child, as received.
 */
public class ContentEndpoints {

    private final Store store;
    private long nextId = 1;
    /** articleId -> comments (Reply fields), newest first. */
    private final Map<Long, List<JsonObject>> articleComments = new LinkedHashMap<>();
    /** commentId -> owner. */
    private final Map<Long, Long> commentOwners = new LinkedHashMap<>();
    /** userId -> articleId -> favourite (DBArticleFavorite fields), in favouring order. */
    private final Map<Long, Map<Long, JsonObject>> favorites = new LinkedHashMap<>();
    /** userId -> articles praised. */
    private final Map<Long, List<Long>> praises = new LinkedHashMap<>();
    /** courseId -> lesson comments (LessonComment fields), newest first. */
    private final Map<Long, List<JsonObject>> lessonComments = new LinkedHashMap<>();
    /** childId -> signed consent (InformedConsentSignData fields). */
    private final Map<Long, JsonObject> consents = new LinkedHashMap<>();

    private final BackendServer server;
    /** Fills a signed consent's vaccine names, hospital name and birth date (set by PaperEndpoints.register). */
    PaperEndpoints paper;
    /** The published articles a favourite copies its title, summary and pictures from (set by LibraryEndpoints.register). */
    LibraryEndpoints library;

    ContentEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store();
    }

    static ContentEndpoints register(BackendServer server) {
        ContentEndpoints e = new ContentEndpoints(server);
        server.post("mm/api/comment/comment-article", e::commentArticle);
        server.open("mm/api/comment/getArticleComments", e::articleComments);
        server.post("mm/api/comment/comment-delete", e::deleteComment);
        server.post("mm/api/article/favorite-article", e::favoriteArticle);
        server.post("mm/api/article/get-favorite-articles", e::favoriteArticles);
        server.post("mm/api/article/praise-article", e::praiseArticle);
        server.post("mc/comment/sendComment", e::sendLessonComment);
        server.open("mc/comment/loadFeedComments", e::lessonFeedComments);
        server.open("mc/comment/loadComments", e::lessonComments);
        server.post("vcc/paper/uploadSignData", e::uploadSignData);
        server.post("vcc/paper/queryByConditions", e::querySignData);
        server.post("vcc/paper/checkConsentTmp", e::checkConsent);
        server.post("vcc/paper/getConsentUrl", e::consentUrl);
        return e;
    }

    private static long requiredNumber(Call c, String key) throws ApiError {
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

    /** ArticleApi.commentArticle -> ResultId; the comment is listed first for the article. */
    synchronized Object commentArticle(Call c) throws ApiError {
        Store.User user = c.user();
        long articleId = requiredNumber(c, "articleId");
        String content = c.required("content");
        JsonObject author = new JsonObject();
        author.addProperty("id", user.id);
        author.addProperty("nickName", c.has("userName") ? c.string("userName") : user.nickname);
        author.addProperty("avatar", c.has("userAvatar") ? c.string("userAvatar") : user.avatar);
        JsonObject comment = new JsonObject();
        long id = nextId++;
        comment.addProperty("id", id);
        comment.addProperty("subjectId", articleId);
        comment.addProperty("content", content);
        comment.add("user", author);
        comment.addProperty("createTime", LibraryEndpoints.now());
        articleComments.computeIfAbsent(articleId, k -> new ArrayList<>()).add(0, comment);
        commentOwners.put(id, user.id);
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        return result;
    }

    /** ArticleApi.getArticleComments -> ResultCommentList: up to size comments older than maxId. */
    synchronized Object articleComments(Call c) throws ApiError {
        long articleId = requiredNumber(c, "articleId");
        Long maxId = c.number("maxId");
        int size = intParam(c, "size", 20);
        JsonArray list = new JsonArray();
        for (JsonObject comment : articleComments.getOrDefault(articleId, new ArrayList<>())) {
            if (list.size() >= size) {
                break;
            }
            if (!comment.has("feedTopCommentId") && (maxId == null || comment.get("id").getAsLong() < maxId)) {
                list.add(comment);
            }
        }
        JsonObject result = new JsonObject();
        result.add("comments", list);
        return result;
    }

    /** ArticleApi.deleteComment: only the author's own comment. */
    synchronized Object deleteComment(Call c) throws ApiError {
        Store.User user = c.user();
        long commentId = requiredNumber(c, "commentId");
        Long owner = commentOwners.get(commentId);
        if (owner == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "评论不存在");
        }
        if (owner != user.id) {
            throw new ApiError(Codes.BAD_PARAMETER, "不能删除他人的评论");
        }
        commentOwners.remove(commentId);
        for (List<JsonObject> list : articleComments.values()) {
            list.removeIf(comment -> comment.get("id").getAsLong() == commentId
                    || comment.has("feedTopCommentId") && comment.get("feedTopCommentId").getAsLong() == commentId);
        }
        return null;
    }

    // ---- for LibraryEndpoints (article details and comment replies)

    /** A new id of the article comments' sequence. */
    synchronized long newId() {
        return nextId++;
    }

    /** The article's comments and replies (replies carry feedTopCommentId), newest first, as held: callers lock on this. */
    synchronized List<JsonObject> articleThread(long articleId) {
        return articleComments.computeIfAbsent(articleId, k -> new ArrayList<>());
    }

    /** The article comment or reply with this id, as held; null when there is none. */
    synchronized JsonObject articleComment(long id) {
        for (List<JsonObject> list : articleComments.values()) {
            for (JsonObject comment : list) {
                if (comment.get("id").getAsLong() == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    synchronized void own(long commentId, long userId) {
        commentOwners.put(commentId, userId);
    }

    /** Fills an article's stats (DBStats) with its comment, praise and favourite counts. */
    synchronized void count(long articleId, JsonObject stats) {
        stats.addProperty("commentQty", articleComments.getOrDefault(articleId, new ArrayList<>()).size());
        int praised = 0;
        int favored = 0;
        for (List<Long> mine : praises.values()) {
            praised += mine.contains(articleId) ? 1 : 0;
        }
        for (Map<Long, JsonObject> mine : favorites.values()) {
            favored += mine.containsKey(articleId) ? 1 : 0;
        }
        stats.addProperty("praiseQty", praised);
        stats.addProperty("favoritesQty", favored);
    }

    synchronized boolean praised(long userId, long articleId) {
        return praises.getOrDefault(userId, new ArrayList<>()).contains(articleId);
    }

    synchronized boolean favorited(long userId, long articleId) {
        return favorites.getOrDefault(userId, new LinkedHashMap<>()).containsKey(articleId);
    }

    /** ArticleApi.favoriteArticle: flag 1 favours the article, flag 0 takes the favour back. */
    Object favoriteArticle(Call c) throws ApiError {
        Store.User user = c.user();
        long articleId = requiredNumber(c, "articleId");
        int flag = intParam(c, "flag", 1);
        // read before this side's lock: the library takes its own lock, then counts through this one
        JsonObject article = library == null ? null : library.publishedArticle(articleId);
        synchronized (this) {
            Map<Long, JsonObject> mine = favorites.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
            if (flag == 1) {
                if (!mine.containsKey(articleId)) {
                    JsonObject favorite = new JsonObject();
                    favorite.addProperty("id", nextId++);
                    favorite.addProperty("articleId", String.valueOf(articleId));
                    favorite.addProperty("favoriteTime", LibraryEndpoints.now());
                    for (String key : new String[]{"title", "summary", "imgUrl", "detailUrl"}) {
                        if (article != null && article.has(key)) {
                            favorite.add(key, article.get(key));
                        }
                    }
                    mine.put(articleId, favorite);
                }
            } else {
                mine.remove(articleId);
            }
            return null;
        }
    }

    /** ArticleApi.getFavoriteArticles -> List<DBArticleFavorite>, newest first, page from 1. */
    synchronized Object favoriteArticles(Call c) throws ApiError {
        Store.User user = c.user();
        List<JsonObject> all = new ArrayList<>(favorites.getOrDefault(user.id, new LinkedHashMap<>()).values());
        java.util.Collections.reverse(all);
        return page(all, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** ArticleApi.praiseArticle: flag 1 praises, flag 0 takes the praise back. */
    synchronized Object praiseArticle(Call c) throws ApiError {
        Store.User user = c.user();
        long articleId = requiredNumber(c, "articleId");
        List<Long> mine = praises.computeIfAbsent(user.id, k -> new ArrayList<>());
        mine.remove(Long.valueOf(articleId));
        if (intParam(c, "flag", 1) == 1) {
            mine.add(articleId);
        }
        return null;
    }

    /**
     * LessonCommentApi.sendComment -> LessonComment; a reply (feedCommentId) names the comment's
     * author as feedUser. The comment is listed first for the course.
     */
    synchronized Object sendLessonComment(Call c) throws ApiError {
        Store.User user = c.user();
        long courseId = requiredNumber(c, "courseId");
        String content = c.required("content");
        Long feedCommentId = c.number("feedCommentId");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", nextId++);
        comment.addProperty("content", content);
        comment.addProperty("createTime", LibraryEndpoints.now());
        comment.addProperty("userId", user.id);
        comment.addProperty("userName", user.nickname);
        comment.addProperty("userAvatar", user.avatar);
        comment.addProperty("courseId", courseId);
        if (feedCommentId != null) {
            JsonObject feed = lessonComment(feedCommentId);
            if (feed == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "评论不存在");
            }
            comment.addProperty("feedCommentId", feedCommentId);
            comment.add("feedUserId", feed.get("userId"));
            comment.add("feedUserName", feed.get("userName"));
            comment.add("feedUserAvatar", feed.get("userAvatar"));
        }
        lessonComments.computeIfAbsent(courseId, k -> new ArrayList<>()).add(0, comment);
        return comment;
    }

    /**
     * LessonCommentApi.loadComments -> List<LessonComment>: a course's comments (not the replies),
     * newest first, each with its first three replies (feedCommentList).
     */
    synchronized Object lessonComments(Call c) throws ApiError {
        long courseId = requiredNumber(c, "courseId");
        List<JsonObject> all = lessonComments.getOrDefault(courseId, new ArrayList<>());
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject comment : all) {
            if (!comment.has("feedCommentId")) {
                JsonObject view = comment.deepCopy();
                JsonArray replies = new JsonArray();
                for (JsonObject reply : all) {
                    if (replies.size() < 3 && reply.has("feedCommentId") && reply.get("feedCommentId").getAsLong() == comment.get("id").getAsLong()) {
                        replies.add(reply.deepCopy());
                    }
                }
                view.add("feedCommentList", replies);
                top.add(view);
            }
        }
        return page(top, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** How many comments and replies a course has (LessonStat.commentQty). */
    synchronized int lessonCommentCount(long courseId) {
        return lessonComments.getOrDefault(courseId, new ArrayList<>()).size();
    }

    /** LessonCommentApi.loadFeedComments -> List<LessonComment>: the replies to one comment. */
    synchronized Object lessonFeedComments(Call c) throws ApiError {
        long feedCommentId = requiredNumber(c, "feedCommentId");
        List<JsonObject> replies = new ArrayList<>();
        for (List<JsonObject> list : lessonComments.values()) {
            for (JsonObject comment : list) {
                if (comment.has("feedCommentId") && comment.get("feedCommentId").getAsLong() == feedCommentId) {
                    replies.add(comment);
                }
            }
        }
        return page(replies, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    private JsonObject lessonComment(long id) {
        for (List<JsonObject> list : lessonComments.values()) {
            for (JsonObject comment : list) {
                if (comment.get("id").getAsLong() == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** VaccineConsentApi.uploadSignData: the child's consent is kept as signed (received). */
    synchronized Object uploadSignData(Call c) throws ApiError {
        c.user();
        long childId = requiredNumber(c, "childId");
        String vccIds = c.required("vccIds");
        String autograph = c.required("autographPath");
        JsonObject consent = new JsonObject();
        consent.addProperty("id", c.has("signDataId") ? c.string("signDataId") : String.valueOf(nextId++));
        consent.addProperty("childId", childId);
        consent.addProperty("childName", c.string("childName"));
        consent.addProperty("hospitalCode", c.string("hospitalCode"));
        consent.addProperty("vccCodes", vccIds);
        consent.addProperty("precheckData", c.string("precheckData"));
        consent.addProperty("photoPath", c.string("photoPath"));
        consent.addProperty("autographPath", autograph);
        consent.addProperty("receiveStatus", true);
        consent.addProperty("createTime", LibraryEndpoints.now());
        if (paper != null) {
            paper.complete(c, consent);
        }
        consents.put(childId, consent);
        return Long.valueOf(consent.get("id").getAsString());
    }

    /** The signed consents (InformedConsentSignData fields), as held. */
    synchronized List<JsonObject> signedConsents() {
        return new ArrayList<>(consents.values());
    }

    /** The child's signed consent, or null. */
    synchronized JsonObject signedConsent(long childId) {
        return consents.get(childId);
    }

    /** VaccineConsentApi.querySignData -> InformedConsentSignData, null when nothing is signed. */
    synchronized Object querySignData(Call c) throws ApiError {
        c.user();
        return consents.get(requiredNumber(c, "childId"));
    }

    /** VaccineConsentApi.checkConsentTmp -> [ResultCheckConsentTmp {vccId, isHave}]: the vaccines of the child's signed consent. */
    synchronized Object checkConsent(Call c) throws ApiError {
        c.user();
        JsonArray list = new JsonArray();
        JsonObject consent = consents.get(requiredNumber(c, "childId"));
        if (consent != null) {
            for (String vccId : consent.get("vccCodes").getAsString().split(",")) {
                JsonObject check = new JsonObject();
                check.addProperty("vccId", vccId.trim());
                check.addProperty("isHave", true);
                list.add(check);
            }
        }
        return list;
    }

    /** VaccineConsentApi.getConsentUrl -> DBVaccineDetail {vccId, paperInformedUrl}: the consent page published under app-page/consent/. */
    Object consentUrl(Call c) throws ApiError {
        c.user();
        requiredNumber(c, "childId");
        String vccId = c.required("vccId");
        JsonObject detail = new JsonObject();
        detail.addProperty("vccId", vccId);
        String path = "app-page/consent/" + vccId + ".html";
        if (store.page(path) != null) {
            detail.addProperty("paperInformedUrl", server.baseUrl() + "/" + path);
        }
        return detail;
    }

    private static List<JsonObject> page(List<JsonObject> all, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
