/*
 * Article detail screen that keeps the parent's page trace and also sends a feature-detail event
 * with the article id, the title path and the page duration.
 */
package com.evrodor.module.mother.ui;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.analytics.EventBuilder;

@Route(path = "/mother/activity/feature_detail")
public class FeatureArticleDetailActivity extends ArticleDetailActivity {

    @Override
    protected void reportPageTrace() {
        super.reportPageTrace();
        EventBuilder.create("ml_feature_detail_v").withId(Long.valueOf(getArticleId())).withPathItem(getTitleHelper()).withDuration(getPageDuration()).send();
    }
}
