/*
 * Renders an article-style advertisement that arrives directly as the list entry's tag and reports
 * its impressions and clicks. bind fills the image, name, optional feature title and
 * recommendation text, stores the ad id in lastAdId and then calls onShow. onShow sends the
 * impression events and records the show with AdvertisementManager. Show and click recording both
 * use a child path ending in the list position plus one. Clicking the card opens the article
 * detail when article attributes exist, otherwise the ad's web link.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

/**
 * 资讯广告
 */
public class ArticleAdWidget extends BaseItemView<RangeKey> implements View.OnClickListener {

    TextView titleView;
    RemoteImageView imageView;
    TextView adNameView;
    TextView recommendView;
    /**
     * Id of the last rendered ad; null before the first render, which also stops onShow from
     * reporting early.
     */
    Long lastAdId;

    public ArticleAdWidget(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        titleView = findViewById(R.id.ajw);
        imageView = findViewById(R.id.uw);
        adNameView = findViewById(R.id.am3);
        recommendView = findViewById(R.id.al1);
        // The a_y view receives every click for the card; onClick ignores which view was passed
        // in.
        findViewById(R.id.a_y).setOnClickListener(this);
    }

    @Override
    public void bind(int p, RangeKey data) {
        super.bind(p, data);
        // Only an Advertisement tag is rendered; for any other tag the views keep their earlier
        // content.
        if (data.tag instanceof Advertisement) {
            Advertisement advert = (Advertisement) data.tag;
            // The id comparison skips redrawing when the same ad is bound again. Rebinding id 7
            // after id 7 does nothing, not even the onShow call, while id 8 triggers a full
            // redraw.
            if (null == lastAdId || !lastAdId.equals(advert.getId())) {
                lastAdId = advert.getId();

                Advertisement.ArticleAttr articleAttr = advert.getArticleAttr();

                //一、加载图片
                imageView.setImageUri(advert.getPicture());

                //二、设置广告名称
                adNameView.setText(advert.getAdName());

                //三、补充信息
                if (articleAttr != null) {
                    // The feature title is visible only for a non-empty featureName inside
                    // non-null article attributes; every other case hides it.
                    if (!StringUtils.isEmpty(articleAttr.featureName)) {//特色内容
                        titleView.setVisibility(VISIBLE);
                        titleView.setText(articleAttr.featureName);
                    } else {
                        titleView.setVisibility(GONE);
                    }
                } else {
                    titleView.setVisibility(GONE);
                }

                // 推荐语
                String recommend = advert.getRecommendCW();
                if (!TextUtils.isEmpty(recommend)) {
                    recommendView.setText(recommend);
                    recommendView.setVisibility(VISIBLE);
                } else {
                    // The text is cleared along with hiding the view, so a reused view holds no
                    // earlier recommendation.
                    recommendView.setText("");
                    recommendView.setVisibility(GONE);
                }

                onShow();
            }
        }
    }

    @Override
    protected void onShow() {
        // visible and a rendered ad are both required, so nothing is reported for a hidden card or
        // before the first render.
        if (visible && lastAdId != null) {

            // 广告
            Analytics.trackEventWithValue("index_articlead_s", lastAdId);

            // 软文广告 统计显示
            Analytics.trackEventWithValue("ertongjiankang_ruanwen_s", lastAdId);

            // The path segment is position + 1, so the first list entry, at position 0, is
            // recorded as "1".
            if (data.tag instanceof Advertisement) {
                // 资讯广告 统计显示
                AdvertisementManager.getInstance().recordShow(
                        (Advertisement) data.tag, UrlBuilder.createChild(getPath(), String.valueOf(this.position + 1)));
            }
            // 广告
            AnalyticsTracker.onEvent("e0504");
        }
    }

    @Override
    public void onClick(View v) {
        if (data.tag instanceof Advertisement) {
            Advertisement advert = (Advertisement) data.tag;
            Advertisement.ArticleAttr articleAttr = advert.getArticleAttr();

            // 资讯广告 统计点击
            AdvertisementManager.getInstance().recordClick(
                    advert, UrlBuilder.createChild(getPath(), String.valueOf(this.position + 1)));

            // With article attributes the in-app article detail opens by articleId; without them
            // the ad's content link opens in the web navigator.
            if (articleAttr != null) {
                MotherRouter.openActivityDetail(getContext(), articleAttr.articleId, getPath());
            } else {
                WebNavigator.open(getContext(), advert.getContentLink(), getPath(), false);
            }
            // 广告
            AnalyticsTracker.onEvent("e0505");
            // 软文广告 统计点击
            Analytics.trackEventWithValue("ertongjiankang_ruanwen_c", advert.getId());
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ii;
    }
}
