/*
 * Keeps a local database copy of articles, categories, activities and favourites in step with the
 * server, and toggles likes on comment replies. Load methods call an API with a response handler.
 * On success the handler replaces the cached rows for one category code or tag, then passes the
 * list to the caller's callback; matching get methods read those rows back. Only first pages are
 * cached, so each fresh first page replaces the earlier copy. Untagged article rows (category
 * lists) and tagged ones (saveArticles) are stored side by side and cleared separately.
 */
package com.evrodor.module.base.model.service;

import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.db.DBActivity;
import com.evrodor.module.base.model.db.DBArticle;
import com.evrodor.module.base.model.db.DBArticleCategory;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.db.dao.DBActivityDao;
import com.evrodor.module.base.model.db.dao.DBArticleCategoryDao;
import com.evrodor.module.base.model.db.dao.DBArticleDao;
import com.evrodor.module.base.model.db.dao.DBArticleFavoriteDao;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Reply;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArticleService {
    private static ArticleService instance;

    private ArticleService() {

    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public synchronized static ArticleService getInstance() {
        if (instance == null) {
            instance = new ArticleService();
        }
        return instance;
    }
    /**
     * Joins the parts with a trailing slash, skipping any part that is null or already ends with
     * "/": ("a", "b") gives "a/b/", and ("a/", "b") gives "b/". Returns null for no arguments and
     * "" when every part is skipped.
     */
    public static String buildPath(String... params){
        if(params == null || params.length == 0){
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        for (int i=0;i<params.length;i++) {
            if(params[i] == null || params[i].endsWith("/")) continue;
            buffer.append(params[i]);
            buffer.append("/");
        }

        return buffer.toString();
    }
    /**
     * String.split drops trailing empty pieces, so "a/b/c" and "a/b/c/" both give "c". A lone "/"
     * splits to an empty array and yields "", as does null.
     */
    public static String getLastSegment(String u){
        if(u != null){
            String[] segs = u.split("/");
            if(segs.length > 0){
                return segs[segs.length -1];
            }
        }
        return "";
    }
    /**
     * 判断文章是否已被收藏。
     *
     * @param articleId 文章或活动Id
     * @return true表示已被收藏，false表示没有。
     */
    public boolean isFavorite(long articleId) {
        // Counts matching rows rather than loading one, so duplicate favourite rows for the same
        // id still read as true.
        long favorites = DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder()
                .where(DBArticleFavoriteDao.Properties.ArticleId.eq(articleId)).count();
        return favorites > 0;
    }



    /**
     * 加载文章分类。
     */
    public void loadCategories(final String parentCode, final PendingRequest.Callback<List<DBArticleCategory>> callback) {
        // Serves the cached children of parentCode first, with true as the last callback argument,
        // but only when the cache is non-empty. The network request below always follows, so the
        // callback can fire twice.
        try {
            List<DBArticleCategory> categories = DBFactory.sharedSessions().getDBArticleCategoryDao().queryBuilder()
                    .where(DBArticleCategoryDao.Properties.Parent.eq(parentCode)).list();
            if (callback != null && categories != null && categories.size() > 0) {
                callback.onSuccess(1000000, categories, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArticleApi.getSubcategories(parentCode,new TypedApiCallback<List<DBArticleCategory>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBArticleCategory>> response) {
                List<DBArticleCategory> categories = response.getData();
                try {
                    // The server list replaces every cached child of this parent. Each child is
                    // stamped with parentCode because the cache lookup filters on that column.
                    DBFactory.sharedSessions().getDBArticleCategoryDao().queryBuilder()
                            .where(DBArticleCategoryDao.Properties.Parent.eq(parentCode)).buildDelete().executeDeleteWithoutDetachingEntities();
                    if (categories != null) {
                        for (DBArticleCategory category : categories) {
                            category.setParent(parentCode);
                        }
                        DBFactory.sharedSessions().getDBArticleCategoryDao().insertOrReplaceInTx(categories);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reports the server data, which may be null, with false as the last argument even
                // when the DB write above failed.
                if (callback != null) {
                    callback.onSuccess(1000000, categories, false);
                }
            }

            @Override
            public void onError(ApiException error) {
                try{
                    // A network failure falls back to whatever is cached, possibly an empty list,
                    // and reports it through onSuccess. onFail is reached only if reading the
                    // cache also throws.
                    List<DBArticleCategory> categories = DBFactory.sharedSessions().getDBArticleCategoryDao().queryBuilder()
                            .where(DBArticleCategoryDao.Properties.Parent.eq(parentCode)).list();
                    if(callback != null){
                        callback.onSuccess(1000000,categories,false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFail(1000000, error.getDetail());
                    }
                }
            }
        });

    }

    /**
     * 加载首页最新信息。
     */
    public void loadNewestArticles(PendingRequest.Callback<List<Article>> callback) {
        // Nothing is requested without a callback. Results are cached under "home_newest", which
        // getNewestArticles reads.
        if (callback != null) {
            AdvertisementApi.getNewestArticles(null, UserService.getInstance().getUser().getAllChildrenRegionIdList(),
                    UserService.getInstance().getUser().getAllChildrenMonthAgeList(),
                    18, new LoadArticleListByCategoryResponse("home_newest", true, callback));
        }

    }

    /**
     * 获取最新的文章
     */
    public List<Article> getNewestArticles() {
        return getArticlesByCategory("home_newest");
    }

    /**
     * 加载热点信息
     */
    public void loadHotArticles(PendingRequest.Callback<List<Article>> callback) {
        // Cached under "mm_home_hot_article", the code getHotArticles reads.
        if (callback != null) {
            AdvertisementApi.getHotArticles(null, UserService.getInstance().getUser().getAllChildrenRegionIdList(),
                    UserService.getInstance().getUser().getAllChildrenMonthAgeList(),
                    new LoadArticleListByCategoryResponse("mm_home_hot_article", true, callback));
        }

    }

    /**
     * 获取Hot文章
     */
    public List<Article> getHotArticles() {
        return getArticlesByCategory("mm_home_hot_article");
    }

    /**
     * 加载文章列表。
     *
     * @param category 文章分类
     * @param page     第几页。
     * @param size     每页的文章数量。
     */
    public void loadArticlesByCategory(Activity activity, String category, int page, int size, PendingRequest.Callback<List<Article>> callback) {
        boolean save2DB;
        // Only page 1 is written to the DB, so the cache always holds the first page of the
        // category and later pages are passed through without being stored.
        if (page == 1) {
            save2DB = true;
        } else {
            save2DB = false;
        }
        AdvertisementApi.getArticlesByCategory(activity, category, page, size, UserService.getInstance().getUser().getAllChildrenRegionIdList(),
                UserService.getInstance().getUser().getAllChildrenMonthAgeList(),
                new LoadArticleListByCategoryResponse(category, save2DB, callback));
    }

    /**
     * 加载活动列表。
     *
     * @param page     第几页。
     * @param size     每页的活动数量。
     */
    public void loadActivities(Activity activity, long categoryId, int area, int page, int size, PendingRequest.Callback<List<DBActivity>> callback) {
        boolean save2DB;
        // Same first-page-only rule. The rows are tagged "Activity", which is the tag
        // getActivities reads.
        if (page == 1) {
            save2DB = true;
        } else {
            save2DB = false;
        }
        AdvertisementApi.getActivities(activity, categoryId, area, page, size, UserService.getInstance().getUser().getAllChildrenRegionIdList(),
                UserService.getInstance().getUser().getAllChildrenMonthAgeList(),
                new LoadActivityListByCategoryResponse("Activity", save2DB, callback));
    }

    public void loadArticles(Activity activity, long categoryId, int area, String category, int page, int size, PendingRequest.Callback<List<Article>> callback) {
        boolean save2DB;
        // Cached under the category string, not under categoryId or area, so different filters
        // sharing one category overwrite each other's first page.
        if (page == 1) {
            save2DB = true;
        } else {
            save2DB = false;
        }
        AdvertisementApi.getArticles(activity, categoryId, area, category, page, size, UserService.getInstance().getUser().getAllChildrenRegionIdList(),
                UserService.getInstance().getUser().getAllChildrenMonthAgeList(),
                new LoadArticleListByCategoryResponse(category, save2DB, callback));
    }

    public void loadAboutArticles(Activity activity,int page, int size, PendingRequest.Callback<List<Article>> callback) {
        boolean save2DB;
        // Cached as category "about".
        if (page == 1) {
            save2DB = true;
        } else {
            save2DB = false;
        }
        ArticleApi.getAboutusArticles(activity,page,size,new LoadArticleListByCategoryResponse("about",save2DB,callback));
    }

    /**
     * Shared response handler for article lists: it optionally caches the page under one category
     * code, then forwards the list to the caller.
     */
    private static class LoadArticleListByCategoryResponse extends TypedApiCallback<List<Article>> {
        private PendingRequest.Callback<List<Article>> callback;
        private boolean saveToDb;
        private String category;

        private LoadArticleListByCategoryResponse(String category, boolean saveToDb, PendingRequest.Callback<List<Article>> callback) {
            this.category = category;
            this.saveToDb = saveToDb;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<Article>> response) {
            List<Article> articles = response.getData();
            int num = articles != null ? articles.size() : 0;
            // An empty or null list leaves the existing cache untouched. Null entries are removed
            // from the list itself, so the caller receives the filtered list too.
            if (num > 0 && saveToDb) {
                Iterator<Article> iterator = articles.iterator();
                while (iterator.hasNext()) {
                    Article article = iterator.next();
                    if (article == null) {
                        iterator.remove();
                        continue;
                    }
                    article.setCategoryCode(category);
                }
                ArticleService articleService = ArticleService.getInstance();
                // Clearing before saving means the cache ends up holding exactly this response's
                // articles for the category. saveArticlesUntagged writes with a null tag, matching
                // the Tag-is-null filter used by clearCategoryArticles and getArticlesByCategory.
                articleService.clearCategoryArticles(category);
                articleService.saveArticlesUntagged(articles);
            }
            if (callback != null) {
                callback.onSuccess(1000000, articles, false);
            }
            // Fields are cleared after the first delivery so a repeated callback reaches nobody
            // and the caller's callback is not kept alive.
            callback = null;
            category = null;
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(1000000, error.getDetail());
            }
            callback = null;
            category = null;
        }
    }

    /**
     * Same flow as the article handler, except that activities are tagged with the category string
     * in the activity table.
     */
    private static class LoadActivityListByCategoryResponse extends TypedApiCallback<List<DBActivity>> {
        private PendingRequest.Callback<List<DBActivity>> callback;
        private boolean saveToDb;
        private String category;

        private LoadActivityListByCategoryResponse(String category, boolean saveToDb, PendingRequest.Callback<List<DBActivity>> callback) {
            this.category = category;
            this.saveToDb = saveToDb;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<DBActivity>> response) {
            List<DBActivity> articles = response.getData();
            int num = articles != null ? articles.size() : 0;
            if (num > 0 && saveToDb) {
                // Replaces every activity carrying this tag. Unlike the article path, null entries
                // are not filtered before tagging.
                DBFactory.sharedSessions().getDBActivityDao().queryBuilder().where(DBActivityDao.Properties.Tag.eq(category)).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                for (DBActivity activity : articles) {
                    activity.setTag(category);
                }
                DBFactory.sharedSessions().getDBActivityDao().insertOrReplaceInTx(articles);
            }
            if (callback != null) {
                callback.onSuccess(1000000, articles, false);
            }

            callback = null;
            category = null;
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFail(1000000, error.getDetail());
            }
            callback = null;
            category = null;
        }
    }

    /**
     * 收藏或取消收藏某篇文档。
     *
     * @param articleId 文章Id
     * @param favor     true表示收藏，false表示取消收藏。
     */
    public void setFavorite(final Activity activity, final long articleId, final boolean favor,
                            final String title, final String summary, final String picUrl, final String detailUrl,
                            final PendingRequest.Callback<Boolean> callback) {
        // Local favourite rows change only after the server accepts the request (1 to favour, 0 to
        // remove). A failed request leaves the database as it was and shows a failure toast.
        ArticleApi.favoriteArticle(articleId, favor ? 1 : 0, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                if (!favor) {
                    removeFavorite(articleId);
                    callback.onSuccess(1000000, false, true);
                    ToastUtils.show("已取消收藏");
                } else {
                    DBArticleFavorite favorite;
                    try {
                        // If the lookup throws, every row for this id is deleted and a fresh
                        // entity is built, so the insertOrReplace below leaves one row. Otherwise
                        // an existing row is updated in place.
                        favorite = DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder().where(DBArticleFavoriteDao.Properties
                                .ArticleId.eq(articleId)).unique();
                    } catch (Exception e) {
                        e.printStackTrace();
                        removeFavorite(articleId);
                        favorite = null;
                    }
                    if (favorite == null) {
                        favorite = new DBArticleFavorite();
                    }
                    favorite.setArticleId(String.valueOf(articleId));
                    favorite.setImgUrl(picUrl);
                    favorite.setDetailUrl(detailUrl);
                    favorite.setTitle(title);
                    favorite.setSummary(summary);
                    // Stamps the local time of the favourite action in "yyyy-MM-dd HH:mm:ss" form.
                    favorite.setFavoriteTime(DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplace(favorite);
                    ToastUtils.show("收藏成功");
                    callback.onSuccess(1000000, true, true);
                }

                // Posted after both successful favour and unfavour, but not on error.
                EventBus.getDefault().post(new AppEvent(2001));
            }

            @Override
            public void onError(ApiException error) {
                callback.onFail(1000000, error.getDetail());
                if (favor) {
                    ToastUtils.show("收藏失败");
                } else {
                    ToastUtils.show("取消收藏失败");
                }

            }
        });

    }

    /**
     * 删除收藏
     *
     * @param articleId 文章Id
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
     * 清空收藏夹
     */
    public void clearFavorites() {
        try {
            // Deletes every favourite row. Errors are logged and swallowed, as in the other
            // favourite helpers.
            DBFactory.sharedSessions().getDBArticleFavoriteDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存收藏
     *
     * @param favorites 收藏列表数据
     */
    public void saveFavorites(List<DBArticleFavorite> favorites) {
        try {
            // Adds or overwrites rows without clearing first, so favourites not in the list are
            // kept.
            DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplaceInTx(favorites);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * 清除文章列表
     *
     * @param category 文章分类
     */
    private void clearCategoryArticles(String category) {
        try {
            // Deletes only untagged rows of the category, so articles saved under a tag with the
            // same category code survive.
            DBFactory.sharedSessions().getDBArticleDao().queryBuilder()
                    .where(DBArticleDao.Properties.CategoryCode.eq(category), DBArticleDao.Properties.Tag.isNull()).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 根据文章分类获取文章列表
     *
     * @param category 文章分类
     */
    public List<Article> getArticlesByCategory(String category) {
        List<Article> articleList = null;
        try {
            // Rows come back in ascending __id order, the order they were inserted, which
            // preserves the server order of the last saved page.
            List<DBArticle> dbArticles = DBFactory.sharedSessions().getDBArticleDao().queryBuilder().
                    where(DBArticleDao.Properties.CategoryCode.eq(category), DBArticleDao.Properties.Tag.isNull())
                    .orderAsc(DBArticleDao.Properties.__id).list();
            // Returns an empty list when nothing is cached, and null only when the query throws.
            articleList = new ArrayList<>();
            for (DBArticle dbArticle : dbArticles) {
                articleList.add(new Article(dbArticle));
            }

        } catch (Exception e) {
            e.printStackTrace();
            articleList = null;
        }
        return articleList;
    }

    /**
     * 获取活动列表
     */
    public List<DBActivity> getActivities() {
        List<DBActivity> activityList = null;
        try {
            // Reads the rows that loadActivities cached under the "Activity" tag, ordered by Id.
            // Returns null if the query throws.
            activityList = DBFactory.sharedSessions().getDBActivityDao().queryBuilder().
                    where(DBActivityDao.Properties.Tag.eq("Activity"))
                    .orderAsc(DBActivityDao.Properties.Id).list();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityList;
    }

    /**
     * 保存活动列表
     *
     * @param activityList 活动列表
     */
    public void saveActivities(List<DBActivity> activityList) {
        try {
            // The home-feature set is replaced wholesale: old "mm_home_feature" rows are deleted
            // first, and a null list just empties the set.
            DBFactory.sharedSessions().getDBActivityDao().queryBuilder()
                    .where(DBActivityDao.Properties.Tag.eq("mm_home_feature")).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            if (activityList != null) {
                for (DBActivity activity : activityList) {
                    activity.setTag("mm_home_feature");
                }
                DBFactory.sharedSessions().getDBActivityDao().insertOrReplaceInTx(activityList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 获取首页推荐的活动列表
     *
     * @return 活动列表
     */
    public List<DBActivity> getHomeFeatureActivities() {
        List<DBActivity> activityList = null;
        try {
            activityList = DBFactory.sharedSessions().getDBActivityDao().queryBuilder()
                    .where(DBActivityDao.Properties.Tag.eq("mm_home_feature")).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activityList;
    }

    /**
     * 保存文章
     *
     * @param articles 文章列表
     */
    private void saveArticlesUntagged(List<Article> articles) {
        // A null tag makes saveArticles skip its delete step, so callers must clear the category
        // first, as the list handler does.
        saveArticles(articles,null);
    }

    public void saveArticles(List<Article> articles,String tag){
        if(articles != null){
            try {

                // With a tag, every row carrying that tag is deleted before the insert, so the tag
                // always holds exactly the latest list.
                if(tag != null){
                    DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.Tag.eq(tag)).buildDelete().executeDeleteWithoutDetachingEntities();
                }
                List<DBStats> statsList = new ArrayList<>();
                for (Article article : articles) {
                    article.setTag(tag);
                    // Each stats entry is given its article's id, so stats rows share keys with
                    // the article rows they belong to.
                    if (article.stats != null) {
                        article.stats.setId(Long.valueOf(article.getId()));
                        statsList.add(article.stats);
                    }
                }
                List<DBArticle> dbArticleList = new ArrayList<>();
                // Article is a DBArticle, so the same objects are written. Articles and stats go
                // in two separate transactions.
                dbArticleList.addAll(articles);
                DBFactory.sharedSessions().getDBArticleDao().insertOrReplaceInTx(dbArticleList);
                DBFactory.sharedSessions().getDBStatsDao().insertOrReplaceInTx(statsList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public synchronized void praiseComment(Activity activity, Reply reply, PendingRequest.Callback<Reply> callback) {
        // The current isPraise value decides the request: a liked reply is un-liked and an unliked
        // one is liked.
        if (reply.isPraise) {
            ArticleApi.cancelCommentPraise(activity, reply.id, new PraiseCommentResponseListener(activity, reply, callback, false));
        } else {
            ArticleApi.praiseComment(activity, reply.id, new PraiseCommentResponseListener(activity, reply, callback, true));
        }
    }

    /**
     * Applies a confirmed like or unlike to the Reply object in memory and returns that same
     * object to the caller.
     */
    private static class PraiseCommentResponseListener extends ActivityApiCallback<Boolean> {
        private PendingRequest.Callback<Reply> callback;
        private Reply reply;
        private boolean praised;

        PraiseCommentResponseListener(Activity activity, Reply reply, PendingRequest.Callback<Reply> callback, boolean praised) {
            super(activity);
            this.reply = reply;
            this.praised = praised;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<Boolean> response) {
            if (reply != null) {
                // The count follows the new state: 3 becomes 4 on a like, and on an unlike 0 stays
                // 0 instead of going to -1.
                reply.isPraise = praised;
                if (reply.isPraise) {
                    reply.praiseQty++;
                } else if (reply.praiseQty > 0) {
                    reply.praiseQty--;
                }
                if (callback != null) {
                    callback.onSuccess(0, reply, false);
                }
            }

            reply = null;
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            // Runs the base class's error handling before notifying the caller. The reply is left
            // unchanged on failure.
            super.onError(error);
            if (callback != null) {
                callback.onFail(0, error.getDetail());
            }
            reply = null;
            callback = null;
        }
    }
}
