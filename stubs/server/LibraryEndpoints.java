package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's library: articles (com.evrodor.module.base.model.article.ArticleApi and
 * the article calls of base.api.AdvertisementApi, mm/api/...), mother lessons (ArticleApi.getCourses,
 * AdvertisementApi's lesson calls, LessonCommentApi.loadFavoriteCourses, mc/course/...), baby
 * recipes (base.model.recipe.RecipeApi, recipe/...) and the vaccine knowledge of
 * base.model.inoculate.VaccineApi (mm/api/module/...).
 *
 * What the lists serve is published here: publishArticle, publishActivity, addCategory, addSection,
 * publishLesson, addRecipeCategory, publishRecipe, addVaccineGroup, addVaccineTab; a published item
 * keeps the app's field names (DBArticle, DBActivity, Lesson/LessonDetail, Recipe ...) and may name
 * where it belongs: sectionId, categoryId, regionIds and monthAgeFrom/monthAgeTo (who it is for),
 * an article also vccIds (the vaccines it is about, for the linked modules of ad/getNewLinkageModule);
 * a lesson or sub-lesson holds its media under "playInfo" ({"1"|"2"|"3": [LessonPlayInfo]}), given
 * out only by getPlayInfo to whom may play it: free, audition, or bought (purchase(...), a test's
 * own call; nothing here sells).
 * Article comments themselves are ContentEndpoints'; their replies join the same thread there.
 * Favourites, collects, comments, praises and searches are kept per account for the life of the
 * server. Lists page from 1, newest first; comment replies are oldest first after maxId.
 */
public class LibraryEndpoints {

    /** A lesson that may not be played: not bought, or not released yet. */
    static final String NOT_PLAYABLE = "00100010010";
    static final int HOT_SIZE = 10;
    static final int RECOMMEND_SIZE = 3;

    private final Store store;
    private final ContentEndpoints content;
    private long nextId = 1;
    private final List<JsonObject> articles = new ArrayList<>();
    private final List<JsonObject> activities = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> sections = new ArrayList<>();
    /** keyword -> times searched. */
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private final Map<Long, Integer> shares = new LinkedHashMap<>();
    /** userId -> article comments praised. */
    private final Map<Long, Set<Long>> commentPraises = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> lessons = new ArrayList<>();
    /** userId -> courseId -> when favoured. */
    private final Map<Long, Map<Long, String>> lessonFavorites = new LinkedHashMap<>();
    /** userId -> codes of lessons bought. */
    private final Map<Long, Set<String>> purchases = new LinkedHashMap<>();
    private final List<JsonObject> recipes = new ArrayList<>();
    private final List<JsonObject> recipeCategories = new ArrayList<>();
    /** userId -> recipeId -> when collected. */
    private final Map<Long, Map<Long, String>> collects = new LinkedHashMap<>();
    /** recipeId -> comments and replies, newest first. */
    private final Map<Long, List<JsonObject>> recipeComments = new LinkedHashMap<>();
    private final Map<Long, Long> recipeCommentOwners = new LinkedHashMap<>();
    private final List<JsonObject> vaccineGroups = new ArrayList<>();
    private final Map<String, List<JsonObject>> vaccineTabs = new LinkedHashMap<>();

    private LibraryEndpoints(BackendServer server, ContentEndpoints content) {
        this.store = server.store();
        this.content = content;
    }

    static LibraryEndpoints register(BackendServer server, ContentEndpoints content) {
        LibraryEndpoints l = new LibraryEndpoints(server, content);
        content.library = l;
        server.open("mm/api/article/get-article-detail", l::articleDetail);
        server.open("mm/api/article/get-articles", l::categoryArticles);
        server.open("mm/api/article/get-articles-by-category", l::categoryArticles);
        server.open("mm/api/article/get-category-articles", l::categoryArticles);
        server.open("mm/api/article/get-aboutus-articles", l::aboutArticles);
        server.open("mm/api/article/get-activities", l::activities);
        server.open("mm/api/article/get-hot-articles", l::hotArticles);
        server.open("mm/api/article/get-newest-articles", l::newestArticles);
        server.open("mm/api/article/get-modules", l::modules);
        server.open("mm/api/article/get-sections", l::sections);
        server.open("mm/api/category/get-subcategories", l::subcategories);
        server.open("mm/api/article/getHotSearchKeywords", l::hotKeywords);
        server.open("mm/api/article/search-articles", l::search);
        server.open("mm/api/article/share-article", l::share);
        server.post("mm/api/comment/replyComment", l::replyArticleComment);
        server.open("mm/api/comment/getArticleCommentReplyList", l::articleReplies);
        server.open("mm/api/comment/getFeedComments", l::feedComments);
        server.post("mm/api/comment/comment-praise", l::praiseComment);
        server.post("mm/api/comment/cancel-comment-praise", l::praiseComment);
        server.post("mm/api/comment/report-comment", l::reportComment);
        server.open("mc/course/get-courses", l::courses);
        server.open("mc/course/getCourseDetail", l::courseDetail);
        server.post("mc/order/makeOrder", c -> l.makeLessonOrder(c, server.appointments));
        server.open("mc/course/getPlayInfo", l::playInfo);
        server.post("mc/course/favorites/add", l::favoriteCourse);
        server.post("mc/course/favorites/remove", l::favoriteCourse);
        server.post("mc/course/favorites/courses", l::favoriteCourses);
        server.open("recipe/category/list", l::recipeCategories);
        server.open("recipe/baby/list", l::recipes);
        server.open("recipe/baby/get-recipe-detail", l::recipeDetail);
        server.open("recipe/recommend/dailyRecommend", l::dailyRecommend);
        server.post("recipe/collect/add", l::collect);
        server.post("recipe/collect/delete", l::collect);
        server.post("recipe/collect/list", l::collects);
        server.open("recipe/comment/getComments", l::recipeComments);
        server.open("recipe/comment/getCommentReplyList", l::recipeComments);
        server.post("recipe/comment/comment-recipe", l::commentRecipe);
        server.post("recipe/comment/replyComment", l::commentRecipe);
        server.post("recipe/comment/comment-delete", l::deleteRecipeComment);
        server.open("mm/api/module/getVaccineStoreList", l::vaccineStore);
        server.open("mm/api/module/getVccTabList", l::vaccineTabList);
        server.open("ad/getNewLinkageModule", l::linkageModules);
        return l;
    }

    // ---- publishing (tests and runs)

    /** Publishes an article (DBArticle's fields, id given when absent, as a string); returns its id. */
    public synchronized long publishArticle(JsonObject article) {
        JsonObject a = publish(articles, article);
        if (!a.has("publishTime")) {
            a.addProperty("publishTime", now());
        }
        a.addProperty("id", a.get("id").getAsString());
        return a.get("id").getAsLong();
    }

    /** Publishes an activity (DBActivity's fields) under a section (sectionId) or category (categoryId). */
    public synchronized long publishActivity(JsonObject activity) {
        return publish(activities, activity).get("id").getAsLong();
    }

    /** An article category (DBArticleCategory: code, name, parent code, sort). */
    public synchronized long addCategory(JsonObject category) {
        return publish(categories, category).get("id").getAsLong();
    }

    /** A section of the mother-lesson screen (DBSection: name, type, feedValue, sort). */
    public synchronized long addSection(JsonObject section) {
        return publish(sections, section).get("id").getAsLong();
    }

    /** Publishes a lesson (Lesson/LessonDetail fields, subCourses too; released unless isRelease is false). */
    public synchronized long publishLesson(JsonObject lesson) {
        JsonObject l = publish(lessons, lesson);
        JsonArray subs = l.has("subCourses") ? l.getAsJsonArray("subCourses") : new JsonArray();
        for (JsonElement e : subs) {
            JsonObject sub = e.getAsJsonObject();
            if (!sub.has("id")) {
                sub.addProperty("id", nextId++);
            }
        }
        for (JsonObject x : withSubs(l)) {
            if (!x.has("code")) {
                x.addProperty("code", "C" + x.get("id").getAsLong());
            }
            if (!x.has("isRelease")) {
                x.addProperty("isRelease", true);
            }
        }
        return l.get("id").getAsLong();
    }

    /** A test's own call: the account has bought the lesson (its code). */
    public synchronized void purchase(long userId, String code) {
        purchases.computeIfAbsent(userId, k -> new HashSet<>()).add(code);
    }

    /** A recipe category (RecipeCategory: name, age, guidance, guidanceUrl). */
    public synchronized long addRecipeCategory(JsonObject category) {
        return publish(recipeCategories, category).get("id").getAsLong();
    }

    /** Publishes a recipe (Recipe's fields) in a category (categoryId). */
    public synchronized long publishRecipe(JsonObject recipe) {
        return publish(recipes, recipe).get("id").getAsLong();
    }

    /** A group of the vaccine knowledge list (ResultVaccineKnowledge: name, type, resourceList; location when for one place). */
    public synchronized void addVaccineGroup(JsonObject group) {
        vaccineGroups.add(group.deepCopy());
    }

    /** A tab of a vaccine's page (VaccineTabInfo: tabName, resourceId, tabType). */
    public synchronized long addVaccineTab(String vccId, JsonObject tab) {
        return publish(vaccineTabs.computeIfAbsent(vccId, k -> new ArrayList<>()), tab).get("id").getAsLong();
    }

    /** The comment reports received (articleId, commentId, content, reasonName, reasonDesc, userId). */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private JsonObject publish(List<JsonObject> list, JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (!copy.has("id")) {
            copy.addProperty("id", nextId++);
        }
        list.add(0, copy);
        return copy;
    }

    // ---- articles

    /** ArticleApi.getArticleDetail -> ResultArticleDetail: read once more; relateds of its category when isRelated is 1. */
    synchronized Object articleDetail(Call c) throws ApiError {
        JsonObject a = find(articles, required(c, "id"), "文章不存在");
        JsonObject stats = stats(a);
        stats.addProperty("readTotalQty", num(stats, "readTotalQty") + 1);
        Store.User viewer = viewer(c);
        long id = a.get("id").getAsLong();
        JsonObject data = new JsonObject();
        data.add("article", article(a));
        JsonObject category = byCode(str(a, "categoryCode"));
        data.add("categoryName", category == null ? a.get("categoryName") : category.get("name"));
        data.addProperty("isPraised", viewer != null && content.praised(viewer.id, id));
        data.addProperty("isFavorited", viewer != null && content.favorited(viewer.id, id));
        JsonArray relateds = new JsonArray();
        if (intParam(c, "isRelated", 0) == 1) {
            for (JsonObject other : articles) {
                if (other != a && relateds.size() < 5 && str(a, "categoryCode") != null
                        && str(a, "categoryCode").equals(str(other, "categoryCode"))) {
                    relateds.add(article(other));
                }
            }
        }
        data.add("relateds", relateds);
        return data;
    }

    /**
     * ArticleApi.getArticles, AdvertisementApi.getArticlesByCategory and getArticles ->
     * List<Article>: the articles of the category (categoryCode, else categoryId) and of its
     * subcategories, for the regions and month ages sent.
     */
    synchronized Object categoryArticles(Call c) throws ApiError {
        String code = c.string("categoryCode");
        Long categoryId = c.number("categoryId");
        if ((code == null || code.isEmpty()) && categoryId != null) {
            JsonObject category = findOrNull(categories, categoryId);
            code = category == null ? null : str(category, "code");
        }
        if (code == null || code.isEmpty()) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 categoryCode");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles) {
            if (inCategory(a, code) && targets(a, c)) {
                list.add(article(a));
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** The published article with the id, or null. */
    synchronized JsonObject publishedArticle(long id) {
        return findOrNull(articles, id);
    }

    /** ArticleApi.getAboutusArticles -> List<Article>: the articles of category "about". */
    synchronized Object aboutArticles(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles) {
            if (inCategory(a, "about")) {
                list.add(article(a));
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** AdvertisementApi.getActivities -> List<DBActivity>: the activities of the category (all when 0). */
    synchronized Object activities(Call c) throws ApiError {
        long categoryId = c.has("categoryId") ? c.number("categoryId") : 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : activities) {
            if ((categoryId <= 0 || categoryId == num(a, "categoryId")) && targets(a, c)) {
                list.add(a.deepCopy());
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** AdvertisementApi.getHotArticles -> List<Article>: the most read, for the regions and month ages sent. */
    synchronized Object hotArticles(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles) {
            if (targets(a, c)) {
                list.add(article(a));
            }
        }
        list.sort((x, y) -> Long.compare(num(y.getAsJsonObject("stats"), "readTotalQty"), num(x.getAsJsonObject("stats"), "readTotalQty")));
        return list.subList(0, Math.min(HOT_SIZE, list.size()));
    }

    /** AdvertisementApi.getNewestArticles -> List<Article>: the pageSize newest. */
    synchronized Object newestArticles(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles) {
            if (targets(a, c)) {
                list.add(article(a));
            }
        }
        return page(list, 1, intParam(c, "pageSize", 20));
    }

    /**
     * LinkageApi.requestLinkageModule -> ResultLnkageData {moduleList}: one article module
     * (LinkageModuleVo moduleType 1) per category, named after it, of the articles for the regions
     * sent, the child's month age on the day (from childBirthday) and, where an article names
     * vccIds, one of the vaccines sent; newest first.
     */
    synchronized Object linkageModules(Call c) throws ApiError {
        String birthday = c.string("childBirthday");
        Double age = birthday == null ? null : (System.currentTimeMillis() - GrowEndpoints.parseDate(birthday.length() > 10 ? birthday.substring(0, 10) : birthday).getTime()) / 86400000d / GrowEndpoints.DAYS_PER_MONTH;
        JsonElement vccIds = c.params.get("vccIds");
        Map<String, JsonObject> modules = new LinkedHashMap<>();
        for (JsonObject a : articles) {
            if (!targets(a, c)) continue;
            if (age != null && (a.has("monthAgeFrom") && age < a.get("monthAgeFrom").getAsDouble() || a.has("monthAgeTo") && age > a.get("monthAgeTo").getAsDouble())) continue;
            if (a.has("vccIds") && vccIds != null && vccIds.isJsonArray()) {
                boolean any = false;
                for (JsonElement v : vccIds.getAsJsonArray()) {
                    any |= a.getAsJsonArray("vccIds").contains(v);
                }
                if (!any) continue;
            }
            String category = str(a, "categoryName");
            JsonObject module = modules.computeIfAbsent(String.valueOf(category), k -> {
                JsonObject m = new JsonObject();
                m.addProperty("moduleType", 1);
                m.addProperty("moduleName", category);
                m.add("articleList", new JsonArray());
                return m;
            });
            JsonObject view = article(a);
            JsonObject item = new JsonObject();
            item.add("id", view.get("id"));
            item.add("title", view.get("title"));
            item.add("subtitle", view.get("summary"));
            item.add("imgUrl", view.get("imgUrl"));
            item.add("coverType", view.get("coverType"));
            item.addProperty("readQty", num(view.getAsJsonObject("stats"), "readTotalQty"));
            item.addProperty("commentQty", num(view.getAsJsonObject("stats"), "commentQty"));
            item.add("detailUrl", view.get("detailUrl"));
            item.addProperty("moduleType", 1);
            item.addProperty("moduleName", category);
            item.addProperty("categoryName", category);
            item.add("duration", view.get("duration"));
            module.getAsJsonArray("articleList").add(item);
        }
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        modules.values().forEach(list::add);
        data.add("moduleList", list);
        return data;
    }

    /**
     * ArticleApi.getSectionArticles / getSectionItems / getModules -> List<Article> or
     * List<DBActivity>: the items published in the section (sectionId; without it, in the
     * sections of sectionType), of categoryCode when sent.
     */
    synchronized Object modules(Call c) throws ApiError {
        Long sectionId = c.number("sectionId");
        int type = intParam(c, "sectionType", 0);
        String code = c.string("categoryCode");
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>(articles);
        all.addAll(activities);
        all.sort((x, y) -> Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong()));
        for (JsonObject item : all) {
            JsonObject section = item.has("sectionId") ? findOrNull(sections, num(item, "sectionId")) : null;
            if (section != null && num(section, "type") == type
                    && (sectionId == null || sectionId == num(item, "sectionId"))
                    && (code == null || code.equals(str(item, "categoryCode")))) {
                items.add(articles.contains(item) ? article(item) : item.deepCopy());
            }
        }
        return page(items, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /** ArticleApi.getSections -> List<DBSection>, by sort. */
    synchronized Object sections(Call c) {
        return sorted(sections, "sort");
    }

    /** ArticleApi.getSubcategories -> List<DBArticleCategory>: the children of categoryCode, by sort. */
    synchronized Object subcategories(Call c) throws ApiError {
        String parent = c.required("categoryCode");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject category : sorted(categories, "sort")) {
            if (parent.equals(str(category, "parent"))) {
                list.add(category);
            }
        }
        return list;
    }

    /** ArticleApi.getHotSearchKeywords -> List<String>: the keywords searched most. */
    synchronized Object hotKeywords(Call c) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(searches.entrySet());
        entries.sort((x, y) -> y.getValue() - x.getValue());
        List<String> keywords = new ArrayList<>();
        for (int i = 0; i < entries.size() && i < HOT_SIZE; i++) {
            keywords.add(entries.get(i).getKey());
        }
        return keywords;
    }

    /** ArticleApi.searchArticles -> ResultSearchArticleList: titles or summaries holding the keyword, marked in HTML when highlight is 1. */
    synchronized Object search(Call c) throws ApiError {
        String keyword = c.required("keyword").trim();
        if (intParam(c, "page", 1) <= 1) {
            searches.merge(keyword, 1, Integer::sum);
        }
        boolean highlight = intParam(c, "highlight", 0) == 1;
        String lower = keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles) {
            String title = str(a, "title") == null ? "" : str(a, "title");
            String summary = str(a, "summary") == null ? "" : str(a, "summary");
            if (title.toLowerCase(Locale.ROOT).contains(lower) || summary.toLowerCase(Locale.ROOT).contains(lower)) {
                JsonObject view = article(a);
                if (highlight) {
                    view.addProperty("title", mark(title, keyword));
                    view.addProperty("summary", mark(summary, keyword));
                }
                found.add(view);
            }
        }
        return Collections.singletonMap("data", page(found, intParam(c, "page", 1), intParam(c, "pageSize", 20)));
    }

    private static String mark(String text, String keyword) {
        return text.replaceAll("(?i)(" + java.util.regex.Pattern.quote(keyword) + ")", "<font color=\"#ff6b6b\">$1</font>");
    }

    /** ArticleApi.shareArticle: counts a share of the article. */
    synchronized Object share(Call c) throws ApiError {
        JsonObject a = find(articles, required(c, "articleId"), "文章不存在");
        shares.merge(a.get("id").getAsLong(), 1, Integer::sum);
        return null;
    }

    /** ArticleApi.replyComment -> ResultId: a reply to a comment (or to a reply) of the article, in its thread. */
    synchronized Object replyArticleComment(Call c) throws ApiError {
        Store.User user = c.user();
        long articleId = required(c, "articleId");
        String text = c.required("content");
        synchronized (content) {
            List<JsonObject> thread = content.articleThread(articleId);
            JsonObject parent = find(thread, required(c, "commentId"), "评论不存在");
            long id = content.newId();
            thread.add(0, comment(id, articleId, user, c.string("userName"), c.string("userAvatar"), text, null, parent, thread));
            content.own(id, user.id);
            return resultId(id);
        }
    }

    /** ArticleApi.getCommentReplies -> ResultCommentList: the replies of a comment after maxId. */
    synchronized Object articleReplies(Call c) throws ApiError {
        synchronized (content) {
            List<JsonObject> thread = content.articleThread(required(c, "articleId"));
            JsonObject data = new JsonObject();
            data.add("comments", window(thread, required(c, "commentId"), c.number("maxId"), intParam(c, "size", 20), viewer(c), commentPraises));
            return data;
        }
    }

    /** AdvertisementApi.getFeedArticleComments -> ResultArticleCommentList {total, tops, comments}: replies of a comment, after maxId or by page. */
    synchronized Object feedComments(Call c) throws ApiError {
        synchronized (content) {
            List<JsonObject> thread = content.articleThread(required(c, "articleId"));
            long commentId = required(c, "commentId");
            Long maxId = c.number("maxId");
            JsonArray all = window(thread, commentId, null, Integer.MAX_VALUE, viewer(c), commentPraises);
            JsonArray comments = window(thread, commentId, maxId, 10, viewer(c), commentPraises);
            if (maxId == null) {
                comments = new JsonArray();
                int from = Math.max(0, (intParam(c, "page", 1) - 1) * 10);
                for (int i = from; i < all.size() && i < from + 10; i++) {
                    comments.add(all.get(i));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", all.size());
            data.add("tops", new JsonArray());
            data.add("comments", comments);
            return data;
        }
    }

    /** ArticleApi.praiseComment / cancelCommentPraise -> Boolean: the account's praise of a comment of any article. */
    synchronized Object praiseComment(Call c) throws ApiError {
        Store.User user = c.user();
        long commentId = required(c, "commentId");
        boolean praise = c.path.endsWith("/comment-praise");
        synchronized (content) {
            JsonObject comment = content.articleComment(commentId);
            if (comment == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "评论不存在");
            }
            Set<Long> mine = commentPraises.computeIfAbsent(user.id, k -> new HashSet<>());
            if (praise ? mine.add(commentId) : mine.remove(commentId)) {
                comment.addProperty("praiseQty", num(comment, "praiseQty") + (praise ? 1 : -1));
            }
        }
        return true;
    }

    /** ArticleApi.reportComment -> Boolean: the report is kept (reports()). */
    synchronized Object reportComment(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject report = new JsonObject();
        report.addProperty("articleId", required(c, "articleId"));
        report.addProperty("commentId", required(c, "commentId"));
        report.addProperty("content", c.string("content"));
        report.addProperty("reasonName", c.string("reasonName"));
        report.addProperty("reasonDesc", c.string("reasonDesc"));
        report.addProperty("userId", user.id);
        report.addProperty("createTime", now());
        reports.add(report);
        store.log("comment " + report.get("commentId") + " reported by account " + user.id);
        return true;
    }

    private JsonObject article(JsonObject a) {
        JsonObject view = a.deepCopy();
        JsonObject stats = stats(view);
        content.count(a.get("id").getAsLong(), stats);
        return view;
    }

    private static JsonObject stats(JsonObject item) {
        if (!item.has("stats") || !item.get("stats").isJsonObject()) {
            JsonObject stats = new JsonObject();
            stats.add("id", item.get("id"));
            item.add("stats", stats);
        }
        return item.getAsJsonObject("stats");
    }

    private boolean inCategory(JsonObject a, String code) {
        String own = str(a, "categoryCode");
        JsonObject category = byCode(own);
        return code.equals(own) || category != null && code.equals(str(category, "parent"));
    }

    private JsonObject byCode(String code) {
        for (JsonObject category : categories) {
            if (code != null && code.equals(str(category, "code"))) {
                return category;
            }
        }
        return null;
    }

    /** Whether the item is for one of the regions and month ages sent (an item naming none is for all). */
    private static boolean targets(JsonObject item, Call c) {
        JsonElement regions = c.params.get("regionIds");
        if (item.has("regionIds") && regions != null && regions.isJsonArray() && regions.getAsJsonArray().size() > 0) {
            boolean any = false;
            for (JsonElement r : regions.getAsJsonArray()) {
                any |= item.getAsJsonArray("regionIds").contains(r);
            }
            if (!any) {
                return false;
            }
        }
        JsonElement ages = c.params.get("monthAges");
        if ((item.has("monthAgeFrom") || item.has("monthAgeTo")) && ages != null && ages.isJsonArray() && ages.getAsJsonArray().size() > 0) {
            double from = item.has("monthAgeFrom") ? item.get("monthAgeFrom").getAsDouble() : 0;
            double to = item.has("monthAgeTo") ? item.get("monthAgeTo").getAsDouble() : Double.MAX_VALUE;
            for (JsonElement age : ages.getAsJsonArray()) {
                if (age.getAsDouble() >= from && age.getAsDouble() <= to) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    // ---- lessons

    /** ArticleApi.getCourses -> List<Lesson>: free ones (isFree true), paid ones (false) or all (none sent). */
    synchronized Object courses(Call c) throws ApiError {
        String isFree = c.string("isFree");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : lessons) {
            if (isFree == null || Boolean.parseBoolean(isFree) == free(l)) {
                list.add(lesson(l));
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    /**
     * AdvertisementApi.getLessonDetail -> LessonDetail with attributes {isPurchased, isFavorites, shareUrl}:
     * of a lesson or of one of its chapters (sub-lessons), bought with its lesson.
     */
    synchronized Object courseDetail(Call c) throws ApiError {
        String code = c.required("code");
        JsonObject l = null;
        JsonObject found = null;
        for (JsonObject lesson : lessons) {
            for (JsonObject x : withSubs(lesson)) {
                if (code.equals(str(x, "code"))) {
                    l = lesson;
                    found = x;
                }
            }
        }
        if (l == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "课程不存在");
        }
        Store.User viewer = viewer(c);
        JsonObject detail = lesson(found);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("isPurchased", viewer != null && purchases.getOrDefault(viewer.id, new HashSet<>()).contains(str(l, "code")));
        attributes.addProperty("isFavorites", viewer != null && lessonFavorites.getOrDefault(viewer.id, new LinkedHashMap<>()).containsKey(found.get("id").getAsLong()));
        attributes.add("shareUrl", found.get("shareUrl"));
        detail.add("attributes", attributes);
        JsonObject stat = detail.has("stat") ? detail.getAsJsonObject("stat") : new JsonObject();
        stat.addProperty("commentQty", content.lessonCommentCount(found.get("id").getAsLong()));
        detail.add("stat", stat);
        return detail;
    }

    /**
     * ApiClient.makeLessonOrder -> ResultMakeLessonOrder: an order for a paid course not yet bought,
     * at its discount price when it has one.
     */
    Object makeLessonOrder(Call c, AppointmentEndpoints appointments) throws ApiError {
        Store.User user = c.user();
        String code = c.required("courseCode");
        JsonObject l = null;
        synchronized (this) {
            for (JsonObject x : lessons) {
                l = code.equals(str(x, "code")) ? x : l;
            }
            if (l == null) {
                throw new ApiError(Codes.BAD_PARAMETER, "课程不存在");
            }
            if (free(l)) {
                throw new ApiError(Codes.BAD_PARAMETER, "免费课程无需购买");
            }
            if (purchases.getOrDefault(user.id, new HashSet<>()).contains(code)) {
                throw new ApiError(Codes.BAD_PARAMETER, "您已购买该课程");
            }
            l = l.deepCopy();
        }
        String price = str(l, "discountPrice") != null ? str(l, "discountPrice") : str(l, "price");
        if (price == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "课程未定价");
        }
        return appointments.lessonOrder(user, l, new java.math.BigDecimal(price), c.string("orderNo"));
    }

    /**
     * AdvertisementApi.getLessonPlayInfo -> Map<String, List<LessonPlayInfo>>: the media of the
     * lesson (or sub-lesson) with courseCode, when released and free, audition or bought by the
     * caller; counted as a play.
     */
    synchronized Object playInfo(Call c) throws ApiError {
        String code = c.required("courseCode");
        Store.User viewer = viewer(c);
        for (JsonObject l : lessons) {
            for (JsonObject x : withSubs(l)) {
                if (!code.equals(str(x, "code"))) {
                    continue;
                }
                boolean bought = viewer != null && purchases.getOrDefault(viewer.id, new HashSet<>()).contains(str(l, "code"));
                if (!bool(l, "isRelease") || !bool(x, "isRelease")) {
                    throw new ApiError(NOT_PLAYABLE, "课程暂未上线，请到时再来观看~");
                }
                if (!(free(x) || free(l) || bought || bool(x, "isAudition") || bool(l, "isSupportSuccess"))) {
                    throw new ApiError(NOT_PLAYABLE, "购买后才能观看哦");
                }
                JsonObject stat = l.has("stat") ? l.getAsJsonObject("stat") : new JsonObject();
                stat.addProperty("playQty", num(stat, "playQty") + 1);
                l.add("stat", stat);
                return x.has("playInfo") ? x.getAsJsonObject("playInfo").deepCopy() : new JsonObject();
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "课程不存在");
    }

    /** AdvertisementApi.addFavorite / removeFavorite -> Boolean: of a lesson or of one of its chapters. */
    synchronized Object favoriteCourse(Call c) throws ApiError {
        Store.User user = c.user();
        long courseId = find(lessonsAndChapters(), required(c, "courseId"), "课程不存在").get("id").getAsLong();
        Map<Long, String> mine = lessonFavorites.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
        if (c.path.endsWith("/add")) {
            mine.putIfAbsent(courseId, now());
        } else {
            mine.remove(courseId);
        }
        return true;
    }

    /** LessonCommentApi.loadFavoriteCourses -> List<Lesson>, last favoured first. */
    synchronized Object favoriteCourses(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (long id : lessonFavorites.getOrDefault(c.user().id, new LinkedHashMap<>()).keySet()) {
            JsonObject l = findOrNull(lessonsAndChapters(), id);
            if (l != null) {
                list.add(0, lesson(l));
            }
        }
        return page(list, intParam(c, "page", 1), intParam(c, "pageSize", 20));
    }

    private List<JsonObject> lessonsAndChapters() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject l : lessons) {
            all.addAll(withSubs(l));
        }
        return all;
    }

    private static List<JsonObject> withSubs(JsonObject lesson) {
        List<JsonObject> all = new ArrayList<>();
        all.add(lesson);
        if (lesson.has("subCourses")) {
            for (JsonElement e : lesson.getAsJsonArray("subCourses")) {
                all.add(e.getAsJsonObject());
            }
        }
        return all;
    }

    /** The lesson as the app reads it: without the media. */
    private static JsonObject lesson(JsonObject l) {
        JsonObject view = l.deepCopy();
        for (JsonObject x : withSubs(view)) {
            x.remove("playInfo");
        }
        return view;
    }

    /** Lesson.isFree: a price or discount of 0. */
    private static boolean free(JsonObject l) {
        return str(l, "price") != null && l.get("price").getAsDouble() == 0
                || str(l, "discountPrice") != null && l.get("discountPrice").getAsDouble() == 0;
    }

    // ---- recipes

    /** RecipeApi.fetchCategories -> List<RecipeCategory>, by age. */
    synchronized Object recipeCategories(Call c) {
        return sorted(recipeCategories, "age");
    }

    /** RecipeApi.fetchRecipeList -> List<Recipe>: of the category (all when none), newest first, pageIndex from 1. */
    synchronized Object recipes(Call c) throws ApiError {
        Long categoryId = c.number("categoryId");
        Store.User viewer = viewer(c);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recipes) {
            if (categoryId == null || categoryId == num(r, "categoryId")) {
                list.add(recipe(r, viewer));
            }
        }
        return page(list, intParam(c, "pageIndex", 1), intParam(c, "pageSize", 20));
    }

    /** RecipeApi.fetchRecipeDetail -> ResultRecipeDetail {recipeInfo}: read once more. */
    synchronized Object recipeDetail(Call c) throws ApiError {
        JsonObject r = find(recipes, required(c, "id"), "菜谱不存在");
        JsonObject stats = stats(r);
        stats.addProperty("readTotalQty", num(stats, "readTotalQty") + 1);
        JsonObject data = new JsonObject();
        data.add("recipeInfo", recipe(r, viewer(c)));
        return data;
    }

    /**
     * RecipeApi.fetchDailyRecommend -> ResultRecipeRecommend {list, nextRows}: RECOMMEND_SIZE
     * recipes from the offset rows (oldest first), nextRows where the next day's start.
     */
    synchronized Object dailyRecommend(Call c) throws ApiError {
        List<JsonObject> all = new ArrayList<>(recipes);
        Collections.reverse(all);
        int rows = all.isEmpty() ? 0 : Math.floorMod(intParam(c, "rows", 0), all.size());
        JsonArray list = new JsonArray();
        Store.User viewer = viewer(c);
        for (int i = 0; i < Math.min(RECOMMEND_SIZE, all.size()); i++) {
            list.add(recipe(all.get((rows + i) % all.size()), viewer));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("nextRows", all.isEmpty() ? 0 : (rows + list.size()) % all.size());
        return data;
    }

    /** RecipeApi.addCollect / deleteCollect. */
    synchronized Object collect(Call c) throws ApiError {
        Store.User user = c.user();
        long recipeId = find(recipes, required(c, "recipeId"), "菜谱不存在").get("id").getAsLong();
        Map<Long, String> mine = collects.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
        if (c.path.endsWith("/add")) {
            mine.putIfAbsent(recipeId, now());
        } else {
            mine.remove(recipeId);
        }
        return null;
    }

    /** RecipeApi.fetchCollectList -> List<FavoriteRecipe>, last collected first. */
    synchronized Object collects(Call c) throws ApiError {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : collects.getOrDefault(c.user().id, new LinkedHashMap<>()).entrySet()) {
            JsonObject r = findOrNull(recipes, e.getKey());
            if (r != null) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("recipeId", e.getKey());
                for (String key : new String[]{"imgUrl", "title", "detailUrl", "materials", "author"}) {
                    favorite.add(key, r.get(key));
                }
                favorite.addProperty("createTime", e.getValue());
                list.add(0, favorite);
            }
        }
        return page(list, intParam(c, "pageIndex", 1), intParam(c, "pageSize", 20));
    }

    /** RecipeApi.fetchComments / fetchCommentReplies -> ResultCommentList: comments before maxId, or a comment's replies after it. */
    synchronized Object recipeComments(Call c) throws ApiError {
        List<JsonObject> thread = recipeComments.getOrDefault(required(c, "recipeId"), new ArrayList<>());
        Long commentId = c.path.endsWith("/getCommentReplyList") ? required(c, "commentId") : null;
        JsonObject data = new JsonObject();
        data.add("comments", window(thread, commentId, c.number("maxId"), intParam(c, "size", 20), viewer(c), new LinkedHashMap<>()));
        return data;
    }

    /** RecipeApi.postComment / replyComment -> ResultId. */
    synchronized Object commentRecipe(Call c) throws ApiError {
        Store.User user = c.user();
        long recipeId = find(recipes, required(c, "recipeId"), "菜谱不存在").get("id").getAsLong();
        String text = c.required("content");
        List<JsonObject> thread = recipeComments.computeIfAbsent(recipeId, k -> new ArrayList<>());
        JsonObject parent = c.path.endsWith("/replyComment") ? find(thread, required(c, "commentId"), "评论不存在") : null;
        long id = nextId++;
        thread.add(0, comment(id, recipeId, user, null, null, text, c.params.get("imgUrls"), parent, thread));
        recipeCommentOwners.put(id, user.id);
        return resultId(id);
    }

    /** RecipeApi.deleteComment: only the author's own comment, with its replies. */
    synchronized Object deleteRecipeComment(Call c) throws ApiError {
        Store.User user = c.user();
        long commentId = required(c, "commentId");
        Long owner = recipeCommentOwners.get(commentId);
        if (owner == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "评论不存在");
        }
        if (owner != user.id) {
            throw new ApiError(Codes.BAD_PARAMETER, "不能删除他人的评论");
        }
        for (List<JsonObject> thread : recipeComments.values()) {
            JsonObject comment = findOrNull(thread, commentId);
            if (comment != null && comment.has("feedTopCommentId")) {
                JsonObject top = findOrNull(thread, comment.get("feedTopCommentId").getAsLong());
                if (top != null) {
                    top.addProperty("commentQty", num(top, "commentQty") - 1);
                }
            }
            thread.removeIf(x -> x.get("id").getAsLong() == commentId
                    || x.has("feedTopCommentId") && x.get("feedTopCommentId").getAsLong() == commentId);
        }
        recipeCommentOwners.remove(commentId);
        return null;
    }

    private JsonObject recipe(JsonObject r, Store.User viewer) {
        JsonObject view = r.deepCopy();
        JsonObject stats = stats(view);
        long id = r.get("id").getAsLong();
        stats.addProperty("commentQty", recipeComments.getOrDefault(id, new ArrayList<>()).size());
        int favored = 0;
        for (Map<Long, String> mine : collects.values()) {
            favored += mine.containsKey(id) ? 1 : 0;
        }
        stats.addProperty("favoritesQty", favored);
        view.addProperty("collection", viewer != null && collects.getOrDefault(viewer.id, new LinkedHashMap<>()).containsKey(id));
        return view;
    }

    // ---- vaccine knowledge

    /** VaccineApi.getVaccineStoreList -> List<ResultVaccineKnowledge>: the groups for the location sent (or for every place). */
    synchronized Object vaccineStore(Call c) throws ApiError {
        String location = c.string("location");
        List<JsonObject> list = new ArrayList<>();
        for (int i = vaccineGroups.size() - 1; i >= 0; i--) {
            JsonObject group = vaccineGroups.get(i);
            if (!group.has("location") || location == null || location.equals(str(group, "location"))) {
                list.add(group.deepCopy());
            }
        }
        return list;
    }

    /** VaccineApi.getVaccineTabs -> List<VaccineTabInfo>: the vaccine's tabs in the order added. */
    synchronized Object vaccineTabList(Call c) throws ApiError {
        List<JsonObject> tabs = new ArrayList<>(vaccineTabs.getOrDefault(c.required("vccId"), new ArrayList<>()));
        Collections.reverse(tabs);
        return tabs;
    }

    // ---- comment threads (Reply's fields), shared with DoctorEndpoints' helpers below

    /**
     * A new comment (Reply): its author as Reply.User; a reply names its parent's author as
     * feedUser and its top comment as feedTopCommentId, whose commentQty grows.
     */
    static JsonObject comment(long id, long subjectId, Store.User user, String name, String avatar, String text,
                              JsonElement imgUrls, JsonObject parent, List<JsonObject> thread) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id);
        comment.addProperty("subjectId", subjectId);
        comment.addProperty("content", text);
        comment.add("user", author(user, name, avatar));
        comment.addProperty("createTime", now());
        if (imgUrls != null && imgUrls.isJsonArray()) {
            comment.add("imgUrls", imgUrls);
        }
        if (parent != null) {
            comment.add("feedUser", parent.get("user"));
            long topId = parent.has("feedTopCommentId") ? parent.get("feedTopCommentId").getAsLong() : parent.get("id").getAsLong();
            comment.addProperty("feedTopCommentId", topId);
            JsonObject top = findOrNull(thread, topId);
            if (top != null) {
                top.addProperty("commentQty", num(top, "commentQty") + 1);
            }
        }
        return comment;
    }

    /** Reply.User of an account: the name and avatar it sent, else its own. */
    static JsonObject author(Store.User user, String name, String avatar) {
        JsonObject author = new JsonObject();
        author.addProperty("id", user.id);
        author.addProperty("nickName", name != null ? name : user.nickname);
        author.addProperty("name", name != null ? name : user.nickname);
        author.addProperty("avatar", avatar != null ? avatar : user.avatar);
        return author;
    }

    /**
     * The top comments (topId null) newest first before maxId, or the replies of topId oldest
     * first after maxId; up to size, marked isSelf and isPraise for the viewer.
     */
    static JsonArray window(List<JsonObject> thread, Long topId, Long maxId, int size, Store.User viewer, Map<Long, Set<Long>> praises) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject comment : thread) {
            long id = comment.get("id").getAsLong();
            boolean top = !comment.has("feedTopCommentId");
            if (topId == null ? top && (maxId == null || maxId <= 0 || id < maxId)
                    : !top && comment.get("feedTopCommentId").getAsLong() == topId && (maxId == null || id > maxId)) {
                items.add(comment);
            }
        }
        if (topId != null) {
            Collections.reverse(items);
        }
        JsonArray list = new JsonArray();
        for (JsonObject comment : items.subList(0, Math.min(size, items.size()))) {
            JsonObject view = comment.deepCopy();
            view.addProperty("isSelf", viewer != null && num(comment.getAsJsonObject("user"), "id") == viewer.id);
            view.addProperty("isPraise", viewer != null && praises.getOrDefault(viewer.id, new HashSet<>()).contains(comment.get("id").getAsLong()));
            list.add(view);
        }
        return list;
    }

    static JsonObject resultId(long id) {
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        return result;
    }

    // ---- helpers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The signed-in account of the request's token, or null (for the open paths that mark what is the caller's). */
    static Store.User viewer(Call c) {
        Store.Session session = c.store.session(c.token);
        return session == null || !session.valid || session.expired() ? null : c.store.userById(session.userId);
    }

    static long required(Call c, String key) throws ApiError {
        Long value = c.number(key);
        if (value == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 " + key);
        }
        return value;
    }

    static int intParam(Call c, String key, int otherwise) throws ApiError {
        Long value = c.number(key);
        return value == null ? otherwise : value.intValue();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static long num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    static JsonObject findOrNull(List<JsonObject> list, long id) {
        for (JsonObject item : list) {
            if (item.get("id").getAsLong() == id) {
                return item;
            }
        }
        return null;
    }

    static JsonObject find(List<JsonObject> list, long id, String missing) throws ApiError {
        JsonObject item = findOrNull(list, id);
        if (item == null) {
            throw new ApiError(Codes.BAD_PARAMETER, missing);
        }
        return item;
    }

    private static List<JsonObject> sorted(List<JsonObject> list, String key) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject item : list) {
            copy.add(item.deepCopy());
        }
        copy.sort((x, y) -> Long.compare(num(x, key), num(y, key)));
        return copy;
    }

    static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        if (from >= all.size() || pageSize <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
