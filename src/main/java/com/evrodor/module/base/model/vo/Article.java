/*
 * Article record that can persist itself, with its stats, through the shared database sessions.
 * Stats are loaded lazily by article id and cached in the public stats field. saveOrUpdate writes
 * the article first and then writes the stats under that id. The tag query wraps each stored row
 * in a new Article through the copying constructor.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBArticle;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.db.dao.DBArticleDao;

import java.util.ArrayList;
import java.util.List;

public class Article extends DBArticle {
    public DBStats stats;

    /**
     * Loads stats once by the article id; if loading throws, stats stays null and the next call
     * tries again.
     */
    public DBStats getStats() {
        if (stats == null) {
            try {
                stats = DBFactory.sharedSessions().getDBStatsDao().load(Long.valueOf(getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stats;
    }

    public void setStats(DBStats stats) {
        this.stats = stats;
    }


    /**
     * Stores this article (and its stats, when loaded) in the local tables; the row id it gets is
     * kept in __id.
     */
    public void saveOrUpdate() {
        // insertOrReplace returns the row id, which is stored back in __id so later saves replace
        // the same row.
        long addId = DBFactory.sharedSessions().getDBArticleDao().insertOrReplace(this);
        this.set__id(addId);
        // Stats are keyed by the article id, not the row id, which matches the lookup in getStats.
        // An exception while writing them is caught and the article row stays saved.
        if (stats != null) {
            stats.setId(Long.valueOf(this.getId()));
            try {
                DBFactory.sharedSessions().getDBStatsDao().insertOrReplace(stats);
            } catch (Exception e) {

            }
        }
    }

    public static void deleteByTag(String tag) {
        // Deletes all rows with the tag in one statement without detaching entities, so objects
        // already loaded into the session are not removed from it.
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

    public Article() {
        super();
    }

    /**
     * Copies the stored row's nineteen fields, including the local __id; stats are not copied and
     * load lazily later.
     */
    public Article(DBArticle db) {
        fill(db);
    }

    private void fill(DBArticle db) {
        set__id(db.get__id());
        setId(db.getId());
        setTitle(db.getTitle());
        setSummary(db.getSummary());
        setCategoryCode(db.getCategoryCode());
        setCategoryName(db.getCategoryName());
        setFeatureId(db.getFeatureId());
        setFeatureName(db.getFeatureName());
        setImgUrl(db.getImgUrl());
        setPublishTime(db.getPublishTime());
        setDetailUrl(db.getDetailUrl());
        setIsComment(db.getIsComment());
        setTag(db.getTag());
        setCoverType(db.getCoverType());
        setDuration(db.getDuration());
        setShowLogo(db.getShowLogo());
        setCertificationStatus(db.getCertificationStatus());
        setVideoAddress(db.getVideoAddress());
        setContentType(db.getContentType());
    }


    /**
     * Certification status 20 is the only value treated as certified.
     */
    public boolean isCertification() {
        return getCertificationStatus() == 20;
    }

}
