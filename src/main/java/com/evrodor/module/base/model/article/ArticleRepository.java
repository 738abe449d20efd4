/*
 * Keeps a local database cache of article-module data (categories, articles, activities,
 * favorites, search history, hot keywords) in step with ArticleApi network calls. Most loaders
 * pass ArticleApi a nested callback. On success that callback replaces the cached rows for one
 * category code or tag, then forwards the list to the caller's ResultCallback. loadCategories and
 * loadHotKeywords first deliver what is already cached, with a last argument of true, before the
 * network result arrives. Search history and hot keywords share the DBSearchKeyWordV2 table and
 * are told apart by its type column. One lazily created instance, reached through getInstance, is
 * shared, and the nested callbacks call back into it to write the cache.
 */
package com.evrodor.module.base.model.article;

import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.HotArticle;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.db.DBArticle;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBSearchKeyWordV2;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.db.dao.DBActivityDao;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;
import com.evrodor.module.base.model.db.dao.DBArticleDao;
import com.evrodor.module.base.model.db.dao.DBArticleFavoriteDao;
import com.evrodor.module.base.model.db.dao.DBSearchKeyWordV2Dao;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Reply;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能：资讯模块的仓库类
 */
public class ArticleRepository {
    /**
     * Type column values for DBSearchKeyWordV2 rows: hot keywords come from the server, history
     * entries come from addSearchHistory. Every keyword query filters on one of them.
     */
    private static final int TYPE_HOT_KEYWORD = 1;
    private static final int TYPE_SEARCH_HISTORY = 2;
    /**
     * Set once by getInstance and never reset.
     */
    private static ArticleRepository instance;

    private ArticleRepository() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static ArticleRepository getInstance() {
        if (instance == null) {
            instance = new ArticleRepository();
        }
        return instance;
    }

    /**
     * Counts favorite rows matching the article id, so any number of matches from one upward
     * reports true.
     */
    public boolean isFavorite(long objectId) {
        DBArticleFavoriteDao favoriteDao = DBFactory.sharedSessions().getDBArticleFavoriteDao();
        return favoriteDao.queryBuilder().where(DBArticleFavoriteDao.Properties.ArticleId.eq(objectId)).count() > 0;
    }

    /**
     * May call back twice: first with cached subcategories of parent and true, then with the
     * server or fallback result and false. The first call is skipped when the cache is empty or
     * unreadable.
     */
    public void loadCategories(final String parent, final ResultCallback<List<DBArticleCategory>> callback) {
        try {
            DBArticleCategoryDao categoryDao = DBFactory.sharedSessions().getDBArticleCategoryDao();
            List<DBArticleCategory> dbArticles = categoryDao.queryBuilder().where(DBArticleCategoryDao.Properties.Parent.eq((Object) parent)).list();
            if (callback != null && dbArticles != null && dbArticles.size() > 0) {
                callback.onSuccess(1000000, dbArticles, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The network request starts even when cached rows were just delivered, so the cache is
        // refreshed on every call.
        ArticleApi.getSubcategories(parent, new TypedApiCallback<List<DBArticleCategory>>() {

            @Override
            public void onSuccess(ApiResponse<List<DBArticleCategory>> response) {
                List<DBArticleCategory> articleCategories = response.getData();
                try {
                    DBArticleCategoryDao articleCategoryDao = DBFactory.sharedSessions().getDBArticleCategoryDao();
                    // Existing rows for this parent are deleted before the insert so entries the
                    // server no longer returns disappear. This runs even when the response data is
                    // null, leaving the parent with no cached categories.
                    articleCategoryDao.queryBuilder().where(DBArticleCategoryDao.Properties.Parent.eq((Object) parent)).buildDelete().executeDeleteWithoutDetachingEntities();
                    if (articleCategories != null) {
                        for (DBArticleCategory category : articleCategories) {
                            // Each row is stamped with parent so the Parent filter used above and
                            // in onError finds it later.
                            category.setParent(parent);
                        }
                        articleCategoryDao.insertOrReplaceInTx(articleCategories);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    // Delivered after the cache write whether or not that write failed; the list
                    // itself may be null.
                    callback.onSuccess(1000000, articleCategories, false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                try {
                    DBArticleCategoryDao articleCategoryDao = DBFactory.sharedSessions().getDBArticleCategoryDao();
                    List<DBArticleCategory> list = articleCategoryDao.queryBuilder().where(DBArticleCategoryDao.Properties.Parent.eq((Object) parent))
                            .list();
                    if (callback != null) {
                        // A network error still yields onSuccess, with whatever is cached
                        // (possibly an empty list). onFail is reached only if reading the cache
                        // throws.
                        callback.onSuccess(1000000, list, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFail(1000000, exception.getDetail());
                    }
                }
            }
        });

    }

    /**
     * Only page 1 enables caching, so it alone replaces the cached list for the category; page 2
     * and later are forwarded without touching the database.
     */
    public void loadArticles(Activity activity, final String categoryCode, final int page, int pageSize, ResultCallback<List<Article>> callback) {
        ArticleApi.getArticles(activity, categoryCode, page, pageSize, new ArticleListCallback(categoryCode, page == 1, callback));
    }

    public void loadActivities(Activity activity, long id, int type, int action, int limit, ResultCallback<List<DBActivity>> callback) {
        // Results are cached under the fixed tag "Activity" only when action is 1; getActivities
        // reads rows with that tag.
        ArticleApi.getSectionItems(activity, id, type, action, limit, new ActivityListCallback("Activity", action == 1, callback));
    }

    public void loadArticlesByTag(Activity activity, long id, int type, String tag, int action, int limit, ResultCallback<List<Article>> callback) {
        // The tag is handed to ArticleListCallback as its category code. These articles are
        // therefore stored with categoryCode equal to the tag and a null Tag column, and
        // getArticlesByCategory(tag) can read them back.
        ArticleApi.getSectionArticles(activity, id, type, tag, action, limit, new ArticleListCallback(tag, action == 1, callback));
    }

    public void loadVideos(int position, int length, int direction, ResultCallback<List<Article>> callback) {
        // Caching is enabled only when length is 1, under the category code "video".
        ArticleApi.getModules(position, length, direction, new ArticleListCallback("video", length == 1, callback));
    }

    public void loadAbout(Activity activity, int page, int pageSize, ResultCallback<List<Article>> callback) {
        // As with loadArticles, only page 1 is cached, here under the category code "about".
        ArticleApi.getAboutusArticles(activity, page, pageSize, new ArticleListCallback("about", page == 1, callback));
    }

    /**
     * The server is asked first; the local favorites table changes only after the request
     * succeeds, and stays as it was on error. callback is used without a null check, so it must
     * not be null.
     */
    public void setFavorite(final long articleId, final boolean favorite, final String title, final String summary, final String imgUrl, final String detailUrl, final ResultCallback<Boolean> callback) {
        ArticleApi.favoriteArticle(articleId, favorite ? 1 : 0, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                if (!favorite) {
                    // Removal deletes every local row for the id, then reports false to the
                    // caller.
                    removeFavorite(articleId);
                    callback.onSuccess(1000000, false, true);
                    ToastUtils.showToast("已取消收藏");
                } else {
                    DBArticleFavorite favoriteDb = null;
                    try {
                        // If this lookup throws, the rows for the id are deleted so the fresh
                        // record built below becomes the only one.
                        favoriteDb = DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder().where(DBArticleFavoriteDao.Properties.ArticleId.eq(articleId)).unique();
                    } catch (Exception e) {
                        e.printStackTrace();
                        removeFavorite(articleId);
                    }
                    // An existing row is reused so insertOrReplace updates it instead of adding a
                    // second row for the same article.
                    if (favoriteDb == null) {
                        favoriteDb = new DBArticleFavorite();
                    }
                    favoriteDb.setArticleId(String.valueOf(articleId));
                    favoriteDb.setImgUrl(imgUrl);
                    favoriteDb.setDetailUrl(detailUrl);
                    favoriteDb.setTitle(title);
                    favoriteDb.setSummary(summary);
                    // The favorite time is stored as a formatted string, for example "2020-01-31
                    // 08:05:09", not as a Date.
                    favoriteDb.setFavoriteTime(DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplace(favoriteDb);
                    ToastUtils.showToast("收藏成功");
                    callback.onSuccess(1000000, true, true);
                }
                // Posted after both the add and the remove branch, but not from onError, so
                // subscribers hear only about confirmed changes.
                EventBus.getDefault().post(new AppEvent(2001));
            }

            @Override
            public void onError(ApiException exception) {
                callback.onFail(1000000, exception.getDetail());
                if (favorite)
                    ToastUtils.showToast("收藏失败");
                else
                    ToastUtils.showToast("取消收藏失败");
            }
        });

    }

    /**
     * Local-only delete of every favorite row with this id; failures are printed and swallowed.
     */
    public void removeFavorite(long articleId) {
        try {
            DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder()
                    .where(DBArticleFavoriteDao.Properties.ArticleId.eq(articleId)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the whole local favorites table without any server call.
     */
    public void clearFavorites() {
        try {
            DBFactory.sharedSessions().getDBArticleFavoriteDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts all given rows in one transaction; a failure is printed and the method returns
     * normally.
     */
    public void saveFavorites(List<DBArticleFavorite> favorites) {
        try {
            DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplaceInTx(favorites);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only untagged rows of the category, so rows written by cacheArticlesWithTag with a
     * non-null tag survive.
     */
    private void clearArticlesByCategory(String categoryCode) {
        try {
            DBFactory.sharedSessions().getDBArticleDao().queryBuilder()
                    .where(DBArticleDao.Properties.CategoryCode.eq((Object) categoryCode), DBArticleDao.Properties.Tag.isNull()).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the untagged rows of the category ordered by row key, highest first, wrapping each in
     * Article. Returns an empty list when nothing is cached and null when the query throws.
     */
    public List<Article> getArticlesByCategory(String categoryCode) {
        try {
            List<DBArticle> dbArticles = DBFactory.sharedSessions().getDBArticleDao().queryBuilder()
                    .where(DBArticleDao.Properties.CategoryCode.eq((Object) categoryCode), DBArticleDao.Properties.Tag.isNull())
                    .orderDesc(DBArticleDao.Properties.__id)
                    .list();
            List<Article> articles = new ArrayList<>();
            for (DBArticle dbArticle : dbArticles) {
                articles.add(new Article(dbArticle));
            }
            return articles;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the rows cached by loadActivities under the "Activity" tag, highest Id first, or
     * null if the query throws.
     */
    public List<DBActivity> getActivities() {
        try {
            List<DBActivity> dbActivities = DBFactory.sharedSessions().getDBActivityDao().queryBuilder()
                    .where(DBActivityDao.Properties.Tag.eq((Object) "Activity"))
                    .orderDesc(DBActivityDao.Properties.Id)
                    .list();
            return dbActivities;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null tag means cacheArticlesWithTag deletes nothing, so callers must clear old rows first,
     * as ArticleListCallback does.
     */
    private void cacheArticles(List<Article> articles) {
        cacheArticlesWithTag(articles, null);
    }

    /**
     * With a non-null tag, every row carrying that tag is replaced. With null, rows are only
     * upserted. setTag changes the caller's Article objects in place.
     */
    public void cacheArticlesWithTag(List<Article> articles, String tag) {
        if (articles == null) return;

        try {
            if (tag != null) {
                DBFactory.sharedSessions().getDBArticleDao().queryBuilder()
                        .where(DBArticleDao.Properties.Tag.eq((Object) tag)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            List<DBStats> dbStats = new ArrayList<>();
            for (Article article : articles) {
                article.setTag(tag);
                if (article.stats != null) {
                    // Each stats record takes its article's id as key, so it is stored in
                    // one-to-one step with the article row it belongs to.
                    article.stats.setId(Long.valueOf(article.getId()));
                    dbStats.add(article.stats);
                }
            }
            // Copying into a List<DBArticle> lets the Article objects be passed to the DAO, which
            // is typed on DBArticle.
            DBFactory.sharedSessions().getDBArticleDao().insertOrReplaceInTx(new ArrayList<DBArticle>(articles));
            DBFactory.sharedSessions().getDBStatsDao().insertOrReplaceInTx(dbStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses cancel or praise from the reply's current state. The reply itself changes only when
     * the server confirms, inside PraiseCallback.
     */
    public void togglePraise(Activity activity, Reply reply, ResultCallback<Reply> callback) {
        if (reply.isPraise) {
            ArticleApi.cancelCommentPraise(activity, reply.id, new PraiseCallback(activity, reply, callback, false));
        } else {
            ArticleApi.praiseComment(activity, reply.id, new PraiseCallback(activity, reply, callback, true));
        }
    }

    public void loadHotArticle(final ResultCallback<HotArticle> callback) {
        ArticleApi.getHotArticles(new ApiCallback<HotArticle>(callback) {
        });
    }

    /**
     * Delivers the six history entries with the highest Id, as names. An empty table gives
     * onSuccess with an empty list; a failed query gives onFail with a fixed message.
     */
    public void loadSearchHistory(final ResultCallback<List<String>> callback) {
        List<DBSearchKeyWordV2> keywords = null;
        try {
            keywords = DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                    .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_SEARCH_HISTORY))
                    .orderDesc(DBSearchKeyWordV2Dao.Properties.Id)
                    .limit(6)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keywords != null && callback != null) {
            List<String> list = new ArrayList<>();
            for (DBSearchKeyWordV2 keyword : keywords) {
                list.add(keyword.getName());
            }
            callback.onSuccess(1000000, list, true);
        } else if (callback != null) {
            callback.onFail(1000000, "查询失败");
        }
    }

    public void clearSearchHistory() {
        try {
            DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                    .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_SEARCH_HISTORY))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes any earlier history row with the same name, inserts it again as a new row, then
     * trims old entries. Each of the three steps has its own try block, so a failure in one does
     * not stop the others.
     */
    public void addSearchHistory(String keyword) {
        if (keyword == null) return;
        try {
            DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                    .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_SEARCH_HISTORY), DBSearchKeyWordV2Dao.Properties.Name.eq((Object) keyword))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The id is null so the database assigns the key; other history queries sort on Id,
            // highest first.
            DBSearchKeyWordV2 searchKeyWord = new DBSearchKeyWordV2(null, keyword, TYPE_SEARCH_HISTORY);
            DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().insertOrReplaceInTx(searchKeyWord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            List<DBSearchKeyWordV2> keywords = DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                    .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_SEARCH_HISTORY))
                    .orderDesc(DBSearchKeyWordV2Dao.Properties.Id)
                    .list();
            // keep at most six history entries
            if (keywords != null && keywords.size() >= 6) {
                // keywords is sorted by Id, highest first, so index 5 is the sixth-highest key.
                // The delete below removes it and every history row with a smaller or equal Id.
                DBSearchKeyWordV2 oldKeyword = keywords.get(5);
                DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                        .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_SEARCH_HISTORY), DBSearchKeyWordV2Dao.Properties.Id.le(oldKeyword.getId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When cached hot keywords exist they are delivered right away with true. The network refresh
     * still runs, but only to rewrite the cache. With no cache, the network result itself reaches
     * the caller.
     */
    public void loadHotKeywords(ResultCallback<List<String>> callback) {
        List<DBSearchKeyWordV2> keywords = null;
        try {
            keywords = DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                    .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_HOT_KEYWORD))
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keywords != null && !keywords.isEmpty()) {
            List<String> list = new ArrayList<>(keywords.size());
            for (DBSearchKeyWordV2 keyword : keywords) {
                list.add(keyword.getName());
            }
            // callback is used here without a null check, so it must not be null when cached
            // keywords exist.
            callback.onSuccess(1000000, list, true);
            // cached keywords already delivered; the refresh only updates the cache
            callback = null;
        }
        ArticleApi.getHotSearchKeywords(new SearchKeywordCallback(callback));
    }

    public void clearHotKeywords() {
        try {
            DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                    .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_HOT_KEYWORD))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a confirmed praise or cancel to the Reply. isPraise is set to the requested state
     * and praiseQty moves by one without going below zero: cancelling at 0 leaves 0, praising at 4
     * gives 5.
     */
    private static class PraiseCallback extends ActivityApiCallback<Boolean> {
        private ResultCallback<Reply> callback;
        private Reply reply;
        private boolean praise;

        PraiseCallback(Activity activity, Reply reply, ResultCallback<Reply> callback, boolean praise) {
            super(activity);
            this.reply = reply;
            this.praise = praise;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> response) {
            if (reply != null) {
                reply.isPraise = praise;
                if (reply.isPraise) {
                    reply.praiseQty = reply.praiseQty + 1;
                } else if (reply.praiseQty > 0) {
                    reply.praiseQty = reply.praiseQty - 1;
                }
                if (callback != null) {
                    // Reports code 0, while the other callbacks here use 1000000.
                    callback.onSuccess(0, reply, false);
                }
            }
            // References are dropped after the first result, so a second onSuccess or onError call
            // changes nothing and reports nothing.
            reply = null;
            callback = null;
        }

        @Override
        public void onError(ApiException exception) {
            super.onError(exception);
            if (callback != null) {
                callback.onFail(0, exception.getDetail());
            }
            reply = null;
            callback = null;
        }
    }

    /**
     * Forwards the server's hot keywords when a callback is set, then replaces every
     * TYPE_HOT_KEYWORD row with the new list.
     */
    private static class SearchKeywordCallback extends ApiCallback<List<String>> {
        /**
         * Raw ResultCallback, so the List<String> passed to onSuccess is not type-checked against
         * the caller's element type.
         */
        private ResultCallback callback;

        public SearchKeywordCallback(ResultCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public void handleResponse(ApiResponse<List<String>> response) {
            List<String> keywords = response.getData();

            if (callback != null) {
                callback.onSuccess(1000000, keywords, true);
            }

            try {
                // The delete runs even when the response is null or empty, which leaves no cached
                // hot keywords for the next loadHotKeywords.
                DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().queryBuilder()
                        .where(DBSearchKeyWordV2Dao.Properties.Type.eq(TYPE_HOT_KEYWORD))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (keywords != null && keywords.size() > 0) {
                List<DBSearchKeyWordV2> list = new ArrayList<>(keywords.size());
                for (String keyword : keywords) {
                    // Each keyword becomes a row with a null id so the database assigns its key.
                    DBSearchKeyWordV2 kw = new DBSearchKeyWordV2(null, keyword, TYPE_HOT_KEYWORD);
                    list.add(kw);
                }
                try {
                    DBFactory.sharedSessions().getDBSearchKeyWordV2Dao().insertOrReplaceInTx(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(ApiException exception) {
            super.onError(exception);
        }

    }

    /**
     * Forwards the server's activities and, when caching is enabled, first replaces the rows
     * stored under tag.
     */
    private static class ActivityListCallback extends TypedApiCallback<List<DBActivity>> {
        private ResultCallback<List<DBActivity>> callback;
        private String tag;
        private boolean cacheEnabled;

        private ActivityListCallback(String tag, boolean cacheEnabled, ResultCallback<List<DBActivity>> callback) {
            this.tag = tag;
            this.cacheEnabled = cacheEnabled;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBActivity>> response) {
            List<DBActivity> list = response.getData();
            int size = list != null ? list.size() : 0;
            // A null or empty response leaves the cached activities untouched, so an empty page
            // does not wipe the stored list.
            if (size > 0 && cacheEnabled) {
                DBFactory.sharedSessions().getDBActivityDao().queryBuilder().where(DBActivityDao.Properties.Tag.eq((Object) tag)).buildDelete().executeDeleteWithoutDetachingEntities();
                for (DBActivity dbActivity : list) {
                    // Rows are stamped with tag so the next replacement and getActivities can find
                    // them.
                    dbActivity.setTag(tag);
                }
                DBFactory.sharedSessions().getDBActivityDao().insertOrReplaceInTx(list);
            }
            if (callback != null) {
                callback.onSuccess(1000000, list, false);
            }
            // Fields are cleared after the first result, so any later call has nothing to forward.
            callback = null;
            tag = null;
        }

        @Override
        public void onError(ApiException exception) {
            if (callback != null) {
                callback.onFail(1000000, exception.getDetail());
            }
            callback = null;
            tag = null;
        }
    }

    /**
     * Forwards a page of articles. When caching is enabled and the page is non-empty, it also
     * replaces the untagged cached rows of categoryCode with that page.
     */
    private static class ArticleListCallback extends TypedApiCallback<List<Article>> {
        private ResultCallback<List<Article>> callback;
        private String categoryCode;
        private boolean cacheEnabled;

        private ArticleListCallback(String categoryCode, boolean cacheEnabled, ResultCallback<List<Article>> callback) {
            this.categoryCode = categoryCode;
            this.cacheEnabled = cacheEnabled;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<Article>> response) {
            List<Article> list = response.getData();
            int size = list != null ? list.size() : 0;
            if (size > 0 && cacheEnabled) {
                // Null entries are removed from the response list in place, so the caller also
                // receives the cleaned list. With caching off, nulls are passed on unchanged.
                Iterator<Article> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Article article = iterator.next();
                    if (article == null) {
                        iterator.remove();
                        continue;
                    }
                    article.setCategoryCode(categoryCode);
                }
                ArticleRepository instance = ArticleRepository.getInstance();
                // Clearing must come before caching: cacheArticles deletes nothing for a null tag,
                // and clearing afterwards would delete the rows just written.
                instance.clearArticlesByCategory(categoryCode);
                instance.cacheArticles(list);
            }
            if (callback != null) {
                // The list goes to the caller with false whether or not it was cached.
                callback.onSuccess(1000000, list, false);
            }
            callback = null;
            categoryCode = null;
        }

        @Override
        public void onError(ApiException exception) {
            if (callback != null) {
                callback.onFail(1000000, exception.getDetail());
            }
            callback = null;
            categoryCode = null;
        }
    }

}
