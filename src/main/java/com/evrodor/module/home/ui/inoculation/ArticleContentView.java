/*
 * Base card for one feed Content item: a tap opens the item's page and sends a click event, and a
 * newly bound item sends an exposure event while visible. bind keeps the item's contentUrl and
 * ruleIds and calls onShow only when the URL differs from the one it already holds, so rebinding
 * the same item to a recycled view does not repeat the exposure event. Subclasses such as
 * VideoContentView override onShow with their own event.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public abstract class ArticleContentView extends BaseItemView<Content> implements View.OnClickListener {
    /**
     * URL of the last bound item; bind compares it to spot a new item, and both events use it as
     * their id.
     */
    private String contentUrl;

    private String ruleIds;

    public ArticleContentView(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void onClick(View v) {
        if (data != null) {
            WebNavigator.open(getContext(), data.contentUrl, getPath(), false);
            EventBuilder.create("index_article_c").withId(contentUrl).withType(getContentTypeName(data)).withSubId(ruleIds).send();
        }
    }

    @Override
    public void init() {
        super.init();
        // A card layout with an R.id.uc child takes clicks only there; otherwise the whole card is
        // clickable.
        View view = findViewById(R.id.uc);
        if (view != null) {
            view.setOnClickListener(this);
        } else {
            setOnClickListener(this);
        }
    }

    @Override
    public void bind(int position, Content data) {
        super.bind(position, data);
        // A null data.contentUrl leaves the field null, so the next bind takes this branch again
        // while onShow sends nothing.
        if (contentUrl == null || !contentUrl.equals(data.contentUrl)) {
            contentUrl = data.contentUrl;
            ruleIds = data.ruleIds;
            onShow();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (visible) {
            if (contentUrl != null) {
                EventBuilder.create("index_article_s").withId(contentUrl).withType(getContentTypeName(data)).withSubId(ruleIds).send();
            }
        }
    }

    /**
     * Gives the analytics type for an item from contentType, using the codes that
     * InoculationAdapter.getDataType maps to row views (2 video, 10 single image, 20 triple image,
     * 30 price, 40 strike price); null content and any other code fall through to the last return.
     */
    public String getContentTypeName(Content content) {
        if (content != null) {
            switch (content.contentType) {
                case 2:
                    return "";
                case 10:
                    return "";
                case 20:
                    return "";
                case 30:
                    return "";
                case 40:
                    return "";
                default:
                    break;
            }
        }
        return "";
    }

}
