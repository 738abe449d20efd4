package com.evrodor.module.mother.ui.widget;

import com.evrodor.module.mother.ui.ArticleDetailActivity;
import com.umeng.umzid.pro.aor;
import com.umeng.umzid.pro.ow;

/**
 * Route path that maps to this screen; anything navigating to "/mother/activity/feature_detail"
 * opens this activity instead of the base article page.
 */
@ow(a = "/mother/activity/feature_detail")
public class FeatureArticleDetailActivity extends ArticleDetailActivity {

    // Reports the feature detail page view event in addition to the base behaviour
    @Override
    protected void reportPageView() {
        // Base reporting runs first, so the feature event is sent in addition to it.
        super.reportPageView();
        aor.a("ml_feature_detail_v")
                .a((Object) Long.valueOf(getArticleId()))
                .a(getPageContext().getSource())
                .a(getExtraInfo())
                .b();
    }
}
