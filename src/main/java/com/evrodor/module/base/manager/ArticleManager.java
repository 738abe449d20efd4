/*
 * Loads article lists from the API and keeps a local database cache of articles and favourites.
 * Each list request is wrapped in a LoadArticleListByCategoryResponse. On a first page it stamps
 * the category onto the articles, deletes the untagged rows for that category, writes the new ones
 * through replaceArticlesForTag, then hands the list to the caller's ArticleListCallback. Rows
 * with a null tag form the per-category cache read by getArticlesByCategory; rows with a tag form
 * separate sets handled by the tag methods. Favourite changes go to the server first and touch the
 * local table only after the server call succeeds.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBArticle;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.db.dao.DBArticleDao;
import com.evrodor.module.base.model.db.dao.DBArticleFavoriteDao;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Child;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArticleManager {

    private static ArticleManager instance;

    private ArticleManager() {
    }

    /**
     * Lazily creates the one shared instance; synchronized so two threads calling at once cannot
     * each create their own.
     */
    public static synchronized ArticleManager getInstance() {
        if (instance == null) {
            instance = new ArticleManager();
        }
        return instance;
    }

    /**
     * Appends a slash after each part it keeps, so joinPath("a", "b") gives "a/b/" with a trailing
     * slash; a null or empty argument list returns null rather than an empty string.
     */
    public static String joinPath(String... parts) {
        if (parts == null || parts.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && !parts[i].endsWith("/")) {
                sb.append(parts[i]).append("/");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/c" gives "c". String.split drops trailing
     * empty strings, so "a/b/" gives "b", while "/" splits to an empty array and gives ""; null
     * also gives "".
     */
    public static String lastPathSegment(String path) {
        if (path != null) {
            String[] parts = path.split("/");
            if (parts.length > 0) {
                return parts[parts.length - 1];
            }
        }
        return "";
    }


    public interface ArticleListCallback {

        void onLoadFailed(String tag, ApiException error);

        void onLoaded(String tag, List<Article> articles, boolean isCache);
    }

    public interface FavoriteCallback {

        void onFavoriteChanged(boolean isFavored);
    }

    /**
     * True when at least one favourite row exists for the article; only the local table is
     * consulted, not the server.
     */
    public boolean isFavorite(long articleId) {
        return DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder().where(DBArticleFavoriteDao.Properties.ArticleId.eq(articleId)).count() > 0;
    }


    /**
     * The callback hears twice: first at once with whatever is cached under home_newest, flagged
     * isCache true, then once more from the network answer, either onLoaded with isCache false or
     * onLoadFailed. The network result replaces that cache because cacheResults is passed as true.
     */
    public void loadHomeNewest(ArticleListCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onLoaded("home_newest", getArticlesByCategory("home_newest"), true);
        List[] childArrays = getChildFilterArrays();
        ApiClient.getHomeNewestArticles(null, childArrays[0], childArrays[1], new LoadArticleListByCategoryResponse("home_newest", true, callback));
    }

    /**
     * Builds the child filters sent with the home request. Index 0 holds the distinct non-null
     * region ids of all the user's children; index 1 holds one month age per child, duplicates
     * kept. With regions 5, 5 and null and ages 3, 3 and 10 the result is [5] and [3, 3, 10], so
     * the two lists do not line up by index.
     */
    @SuppressWarnings("unchecked")
	private List[] getChildFilterArrays() {
        List[] childArrays = new List[2];
        List<Long> regions = new ArrayList<Long>();
        List<Float> months = new ArrayList<Float>();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        for (Child child : children) {
            Long region = child.getRegionId();
            if (region != null && !regions.contains(region)) {
                regions.add(child.getRegionId());
            }
            months.add(child.getMonthAge());
        }
        childArrays[0] = regions;
        childArrays[1] = months;
        return childArrays;
    }

    /**
     * A null child sends a null region and month age. Only page 1 is cached, so later pages reach
     * the callback without touching the stored list.
     */
    public void loadArticleList(Activity activity, Child child, String category, final int pageNo, int pageSize, ArticleListCallback callback) {
        Long regionId = null;
        Float monthAge = null;
        if (child != null) {
            monthAge = child.getMonthAge();
            regionId = child.getRegionId();
        }
        ApiClient.getArticleListByCategory(activity, category, pageNo, pageSize, regionId, monthAge, new LoadArticleListByCategoryResponse(category, pageNo == 1, callback));
    }

    /**
     * Results are filed under the category "about", and again only page 1 refreshes the cache.
     */
    public void loadAboutArticles(Activity activity, int pageNo, int pageSize, ArticleListCallback callback) {
        ApiClient.getAboutArticles(activity, pageNo, pageSize, new LoadArticleListByCategoryResponse("about", pageNo == 1, callback));
    }


    /**
     * Sends the change to the server and updates the local favourite table only on success. On
     * error only a toast is shown and the callback is not called. add is sent as 1 for adding and
     * 0 for removing.
     */
    public void toggleFavorite(Activity activity, final long articleId, final boolean add, final String title, final String summary, final String imgUrl, final String detailUrl, final FavoriteCallback callback) {
        ApiClient.favoriteArticle(activity, articleId, add ? 1 : 0, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                DBArticleFavorite favorite;
                if (!add) {
                    removeFavorite(articleId);
                    callback.onFavoriteChanged(false);
                    ToastUtils.show("已取消收藏");
                } else {
                    // If the lookup throws, e.g. because several rows match, every row for the
                    // article is deleted and a fresh entity is built, so the insert below leaves a
                    // single row.
                    try {
                        favorite = DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder().where(DBArticleFavoriteDao.Properties.ArticleId.eq(articleId)).unique();
                    } catch (Exception e) {
                        e.printStackTrace();
                        removeFavorite(articleId);
                        favorite = null;
                    }
                    if (favorite == null) {
                        favorite = new DBArticleFavorite();
                    }
                    // Whether reused or new, the entity has all its fields overwritten, and
                    // insertOrReplace stores it in either case.
                    favorite.setArticleId(articleId);
                    favorite.setImgUrl(imgUrl);
                    favorite.setDetailUrl(detailUrl);
                    favorite.setTitle(title);
                    favorite.setSummary(summary);
                    favorite.setFavoriteTime(DateUtils2.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplace(favorite);
                    ToastUtils.show("收藏成功");
                    callback.onFavoriteChanged(true);
                }
                // Posted on the default EventBus after both adding and removing, so subscribers
                // hear about either change.
                EventBus.getDefault().post(new MessageEvent(2001));
            }

            @Override
            public void onError(ApiException error) {
                if (add) {
                    ToastUtils.show("收藏失败");
                } else {
                    ToastUtils.show("取消收藏失败");
                }
            }
        });
    }


    /**
     * Deletes by query without detaching, so entities already loaded into the session are not
     * evicted from it.
     */
    public void removeFavorite(long articleId) {
        DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder().where(DBArticleFavoriteDao.Properties.ArticleId.eq(articleId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearFavorites() {
        DBFactory.sharedSessions().getDBArticleFavoriteDao().deleteAll();
    }

    public void saveFavorites(List<DBArticleFavorite> favorites) {
        DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplaceInTx(favorites);
    }


    /**
     * Only untagged rows are removed, so tagged sets of the same category survive a category
     * refresh.
     */
    private static void clearArticlesByCategory(String category) {
        DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.CategoryCode.eq(category),DBArticleDao.Properties.Tag.isNull()).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Reads the untagged rows for the category, highest id first, and wraps each in an Article.
     */
    public List<Article> getArticlesByCategory(String category) {
        List<DBArticle> dbArticles = DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.CategoryCode.eq(category),DBArticleDao.Properties.Tag.isNull()).orderDesc(DBArticleDao.Properties.Id).list();
        List<Article> articles = new ArrayList<Article>();
        for (DBArticle dbArticle : dbArticles) {
            articles.add(new Article(dbArticle));
        }
        return articles;
    }

    public void clearArticlesByTag(String tag) {
        DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.Tag.eq(tag)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Same as getArticlesByCategory but selects by tag alone, across all categories.
     */
    public List<Article> getArticlesByTag(String tag) {
        List<DBArticle> dbArticles = DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.Tag.eq(tag)).orderDesc(DBArticleDao.Properties.Id).list();
        List<Article> articles = new ArrayList<Article>();
        for (DBArticle dbArticle : dbArticles) {
            articles.add(new Article(dbArticle));
        }
        return articles;
    }


    /**
     * A null tag marks the rows as the per-category cache.
     */
    private static void cacheArticles(List<Article> articles) {
        replaceArticlesForTag(articles,null);
    }

    /**
     * For a non-null tag the earlier rows with that tag are deleted first; for null nothing is
     * deleted here, which is why the response handler clears the category beforehand. Every passed
     * article is stamped with the tag, and each attached stats object gets the article's id so
     * both share a key. Articles and stats are each written in their own transaction; any
     * exception is printed and swallowed.
     */
    public static void replaceArticlesForTag(List<Article> articles, String tag){
        if (articles == null) {
            return;
        }
        try {
            if (tag!=null){
                DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.Tag.eq(tag)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
            List<DBStats> statses = new ArrayList<DBStats>();
            for (Article article : articles) {
                article.setTag(tag);
                if (article.stats != null) {
                    article.stats.setId(article.getId());
                    statses.add(article.stats);
                }
            }
            List<DBArticle> dbArticles = new ArrayList<DBArticle>();
            // Article is stored directly as a DBArticle, so the objects passed in are the ones
            // written.
            dbArticles.addAll(articles);
            DBFactory.sharedSessions().getDBArticleDao().insertOrReplaceInTx(dbArticles);
            DBFactory.sharedSessions().getDBStatsDao().insertOrReplaceInTx(statses);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges one API response to an ArticleListCallback; cacheResults is true only for first
     * pages and for the home request.
     */
    private static class LoadArticleListByCategoryResponse extends TypedApiCallback<List<Article>> {

        private String category;
        private boolean cacheResults;
        private ArticleListCallback listener;

        private LoadArticleListByCategoryResponse(String category, boolean cacheResults, ArticleListCallback listener) {
            this.category = category;
            this.cacheResults = cacheResults;
            this.listener = listener;
        }

        @Override
        public void onSuccess(ApiResponse<List<Article>> response) {
            List<Article> articles = response.getData();
            // The untagged cache for the category is replaced only by a first page with data; a
            // later page or an empty list leaves what page one stored.
            int count = articles != null ? articles.size() : 0;
            if (count > 0 && cacheResults) {
                for (int i = 0; i < count; i++) {
                    articles.get(i).setCategoryCode(category);
                }
                clearArticlesByCategory(category);
                cacheArticles(articles);
            }
            if (listener != null) {
                listener.onLoaded(category, articles, false);
            }
            // References are dropped after delivery, so the request does not keep the listener
            // alive and a second call cannot reach it.
            listener = null;
            category = null;
        }

        @Override
        public void onError(ApiException error) {
            if (listener != null) {
                listener.onLoadFailed(category, error);
            }
            listener = null;
            category = null;
        }
    }
}
