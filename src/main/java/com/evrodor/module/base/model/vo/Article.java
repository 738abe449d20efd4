package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBArticle;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBStats;

public class Article extends DBArticle {
    public DBStats stats;

    /**
     * Loads stats from the local stats table by article id on first use and caches them. If the
     * load throws, the error is printed, null is returned and the next call tries again.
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


    public Article() {
        super();
    }

    /**
     * Builds a view from a stored row through fill. stats is not copied and is loaded lazily
     * later.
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


    public boolean isCertification() {
        // Status 20 is treated as certified. The same value is used in
        // BBSModuleContent.Content.isExpertPanel.
        return getCertificationStatus() == 20;
    }

}
