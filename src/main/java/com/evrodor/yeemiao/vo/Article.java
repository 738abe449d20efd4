/*
 * Wraps the DBArticle entity with local-database helpers. Static methods query, delete and save
 * articles by category code or by tag, and manage the favorites table, while instances save
 * themselves and lazily load their DBStats row. favorite first calls the remote API, and only on
 * success changes the favorites table, shows a toast, informs the listener and posts an
 * ArticleEvent. The category methods work only on rows whose tag is null, so tagged copies written
 * by insertOrReplaceInTx never appear in them or get deleted by them.
 */
package com.evrodor.yeemiao.vo;

import android.app.Activity;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ArticleEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArticle;
import com.evrodor.module.base.model.db.dao.DBArticleDao;
import com.evrodor.module.base.model.db.DBArticleFavorite;
import com.evrodor.module.base.model.db.dao.DBArticleFavoriteDao;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Article extends DBArticle {

    public DBStats stats;

    public DBStats getStats() {
        if (stats == null) {
            // Stats are keyed by the article's id, not its local __id, and the row is loaded once;
            // a null result is retried on the next call.
            stats = DBFactory.sharedSessions().getDBStatsDao().load(this.getId());
        }
        return stats;
    }

    public void setStats(DBStats stats) {
        this.stats = stats;
    }

    public Article() {

    }

    public Article(DBArticle art) {
        this.fill(art);
    }

    private void fill(DBArticle dbart) {
        // Copies every column, including the local __id that saveOrUpdate later sets from
        // insertOrReplace.
        this.set__id(dbart.get__id());
        this.setId(dbart.getId());
        this.setTitle(dbart.getTitle());
        this.setSummary(dbart.getSummary());
        this.setCategoryCode(dbart.getCategoryCode());
        this.setFeatureId(dbart.getFeatureId());
        this.setFeatureName(dbart.getFeatureName());
        this.setImgUrl(dbart.getImgUrl());
        this.setPublishTime(dbart.getPublishTime());
        this.setDetailUrl(dbart.getDetailUrl());
        this.setIsComment(dbart.getIsComment());
        this.setTag(dbart.getTag());
    }

    /**
     * 同步调用
     */
    public boolean isFavorite() {
        // Runs a count query on the calling thread and is true when at least one favorites row has
        // this article id.
        return DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder().where(
                DBArticleFavoriteDao.Properties.ArticleId.eq(this.getId())).count() > 0;

    }

    public static void favorite(final Activity context, final long id, final boolean favorite, final String title, final String summary, final String imgUrl, final String detailUrl, final FavoriteListener listener) {
        API.favoriteArticle(context, id, favorite ? 1 : 0, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                if (!favorite) {
                    cancelfavorite(id);
                    listener.onResult(false);
                    ToastMaster.shortToast(R.string.favorite_cancel);
                } else {
                    DBArticleFavorite art = null;

                    // unique() throws when more than one row has this article id; the catch then
                    // deletes all of them, so a single new row is written below.
                    try {
                        art = DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder()
                                .where(DBArticleFavoriteDao.Properties.ArticleId.eq(id)).unique();

                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelfavorite(id);
                    }
                    if (art == null) {
                        art = new DBArticleFavorite();
                    }

                    art.setArticleId(id);
                    art.setImgUrl(imgUrl);
                    art.setDetailUrl(detailUrl);
                    art.setTitle(title);
                    art.setSummary(summary);
                    art.setFavoriteTime(TimeUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplace(art);
                    ToastMaster.shortToast(R.string.favorite_ok);
                    listener.onResult(true);
                }
                // Posted after both branches, but only on success; onError neither changes the
                // database nor calls the listener.
                EventBus.getDefault().post(new ArticleEvent(2));
            }

            @Override
            public void onError(HError error) {
                if (favorite) {
                    ToastMaster.shortToast(R.string.favorite_fail);
                } else {
                    ToastMaster.shortToast(R.string.cancel_favorite_fail);
                }
            }
        });
    }

    /* 取消收藏*/
    public static void cancelfavorite(long id) {
        // Deletes in bulk without detaching, so entities already loaded in the session keep their
        // data.
        DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder().where(
                DBArticleFavoriteDao.Properties.ArticleId.eq(id)).buildDelete()
                .executeDeleteWithoutDetachingEntities();

    }

    /* 删除所有收藏*/
    public static void deleteAllFavorites() {
        DBFactory.sharedSessions().getDBArticleFavoriteDao().deleteAll();

    }

    /* 收藏列表*/
    public static List<DBArticleFavorite> getFavorites() {
        // FavoriteTime is stored as yyyy-MM-dd HH:mm:ss, which sorts in time order as text, so the
        // newest favorites come first.
        List<DBArticleFavorite> atrs = DBFactory.sharedSessions().getDBArticleFavoriteDao().queryBuilder()
                .orderDesc(DBArticleFavoriteDao.Properties.FavoriteTime).list();
        return atrs;
    }

    public static void saveFavorites(List<DBArticleFavorite> afs) {
        DBFactory.sharedSessions().getDBArticleFavoriteDao().insertOrReplaceInTx(afs);

    }

    public void saveOrUpdate() {
        // insertOrReplace returns the row id, which is kept in __id. The stats row then takes the
        // article id so getStats finds it, and a failure writing stats is swallowed without
        // undoing the article write.
        long addId = DBFactory.sharedSessions().getDBArticleDao().insertOrReplace(this);
        this.set__id(addId);
        if (stats != null) {
            stats.setId(this.getId());
            try {
                DBFactory.sharedSessions().getDBStatsDao().insertOrReplace(stats);
            } catch (Exception e) {

            }
        }
    }

    public static void deleteByCategory(String code) {
        // Only untagged rows are removed, leaving tagged copies of the same category in place.
        DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.CategoryCode.eq(code), DBArticleDao.Properties.Tag.isNull()).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static List<Article> getByCategory(String code) {
        List<DBArticle> atrs = DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.CategoryCode.eq(code), DBArticleDao.Properties.Tag.isNull()).list();
        List<Article> newList = new ArrayList<Article>();
        for (DBArticle article : atrs) {
            newList.add(new Article(article));
        }
        return newList;
    }

    public static void deleteByTag(String tag) {
        DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.Tag.eq(tag)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static List<Article> getByTag(String tag) {
        List<DBArticle> atrs = DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.Tag.eq(tag)).list();
        List<Article> newList = new ArrayList<Article>();
        for (DBArticle article : atrs) {
            newList.add(new Article(article));
        }
        return newList;
    }

    public static void insertOrReplaceInTx(List<Article> arts) {
        insertOrReplaceInTx(arts, null);
    }

    /**
     * Each article is written by its own saveOrUpdate call rather than in one batch transaction.
     * With a tag, the article is retagged and any existing row with the same tag and id is deleted
     * first, so repeated saves for one tag leave a single copy. With a null tag, each article
     * keeps its current tag.
     */
    public static void insertOrReplaceInTx(List<Article> arts, String tag) {
        if (arts != null) {
            for (Article article : arts) {
                if (tag != null) {
                    article.setTag(tag);
                    DBFactory.sharedSessions().getDBArticleDao().queryBuilder().where(DBArticleDao.Properties.Tag.eq(tag), DBArticleDao.Properties.Id.eq(article.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                }
                article.saveOrUpdate();
            }
        }
    }

    public interface FavoriteListener {
        void onResult(boolean favorite);
    }
}
