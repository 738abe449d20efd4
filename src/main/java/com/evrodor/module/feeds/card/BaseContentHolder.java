/*
 * Shared base for feed cards: it picks a click target, remembers the bound item's URL and rule
 * ids, and sends a "feeds_s" exposure event when a new item is bound while visible. On click it
 * opens the URL and sends "feeds_c". Subclasses call super.init() and super.bind() first, then
 * fill their own views, so these fields are current before they run.
 */
package com.evrodor.module.feeds.card;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public abstract class BaseContentHolder extends BaseItemView<Content> implements View.OnClickListener {
    /**
     * URL of the last bound item; bind compares against it to decide whether an exposure is new.
     */
    private String contentUrl;
    private String ruleIds;

    public BaseContentHolder(Context context, PagerVisibilityOwner pageViewController) {
        super(context, pageViewController);
    }

    @Override
    public void init() {
        super.init();
        // Uses the child with id uc as the click target when the layout has one, otherwise the
        // whole card.
        View clickCon = findViewById(R.id.uc);
        if (clickCon != null) {
            clickCon.setOnClickListener(this);
        } else {
            setOnClickListener(this);
        }
    }

    @Override
    public void bind(int pos, Content data) {
        super.bind(pos, data);
        // Report exposure once for each newly bound content
        if (data != null && (contentUrl == null || !contentUrl.equals(data.contentUrl))) {
            // Rebinding the same URL skips onShow. An item with a null URL sets the field to null
            // and still calls onShow, which then sends nothing.
            this.contentUrl = data.contentUrl;
            this.ruleIds = data.ruleIds;
            onShow();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Needs both visibility and a URL, so a card bound while not visible sends no event from
        // this call.
        if (visible && contentUrl != null) {
            EventBuilder.create("feeds_s").withId(contentUrl).withType(getTypeLabel(data)).withPathItem(getPath()).withSubId(ruleIds).send();
        }
    }

    @Override
    public void onClick(View v) {
        if (data != null) {
            // Navigation uses the item's own URL while the event id uses the stored field; both
            // match after a bind with a new URL.
            WebNavigator.open(getContext(), data.contentUrl, getPath(), false);
            EventBuilder.create("feeds_c").withId(contentUrl).withType(getTypeLabel(data)).withPathItem(getPath()).withSubId(ruleIds).send();
        }
    }

    /**
     * Maps contentType codes to fixed labels that become the event type; unknown codes get the
     * default label and a null item gets "".
     */
    public String getTypeLabel(Content data) {
        if (data != null) {
            switch (data.contentType) {
                case 40:
                    return "亲子课堂";
                case 10:
                    return "专题";
                case 30:
                    return "保险产品";
                case 20:
                    return "辅食";
                case 2:
                    return "视频";
                default:
                    return "图文";
            }
        }
        return "";
    }
}
