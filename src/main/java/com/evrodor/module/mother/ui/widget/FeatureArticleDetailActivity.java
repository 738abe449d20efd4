/*
 * Article detail screen reached through a router path that sends the parent's page-view event and
 * then one feature-detail view event.
 */
package com.evrodor.module.mother.ui.widget;

import com.evrodor.module.mother.ui.ArticleDetailActivity;
import com.evrodor.module.base.analytics.EventBuilder;
import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/mother/activity/feature_detail")
public class FeatureArticleDetailActivity extends ArticleDetailActivity {

    // Reports the feature detail page view event in addition to the base behaviour
    @Override
    protected void reportPageView() {
        // The parent's event is sent first, so both events are reported for each view.
        super.reportPageView();
        // The article id is boxed to a Long and passed as an Object to withId.
        EventBuilder.create("ml_feature_detail_v")
                .withId((Object) Long.valueOf(getArticleId()))
                .a(getPageContext().getSource())
                .a(getExtraInfo())
                .send();
    }
}
