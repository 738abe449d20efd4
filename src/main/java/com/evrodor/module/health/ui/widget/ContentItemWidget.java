/*
 * Base card for feed content items bound to a Content object; subclasses supply the layout and
 * fill their own views after calling super.bind. bind remembers the content URL and rule ids and
 * calls onShow when the URL changes, and onShow sends a feeds_s impression event only while the
 * widget is visible. A click opens the bound content URL through WebNavigator and sends a feeds_c
 * event with the same id, type label and rule ids. getTypeLabel turns the numeric content type
 * into the label that both events carry.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public abstract class ContentItemWidget extends BaseItemView<Content> implements View.OnClickListener {


    public ContentItemWidget(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        // When the layout has a view with id uc, only that view takes clicks; otherwise the whole
        // widget does.
        View view = findViewById(R.id.uc);
        if (view != null) {
            view.setOnClickListener(this);
        } else {
            this.setOnClickListener(this);
        }
    }

    /**
     * Last content URL seen by bind; it is null until the first bind, which keeps onShow from
     * sending an event before any content exists.
     */
    private String contentUrl;

    private String ruleIds;

    @Override
    public void bind(int position, Content item) {
        super.bind(position, item);

        // Only the first item bound, or a rebind with a different URL, updates the tracked URL and
        // rule ids and fires onShow. A rebind with the same URL keeps them and fires nothing.
        if (contentUrl == null || !contentUrl.equals(item.contentUrl)) {
            this.contentUrl = item.contentUrl;
            this.ruleIds = item.ruleIds;
            onShow();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (visible && contentUrl != null) {
            EventBuilder.create("feeds_s").withId(contentUrl).withType(getTypeLabel(data)).withPathItem(getPath()).withSubId(ruleIds).send();
        }
    }


    @Override
    public void onClick(View v) {
        if (data != null) {
            WebNavigator.open(getContext(), data.contentUrl, getPath(), false);
            EventBuilder.create("feeds_c").withId(contentUrl).withType(getTypeLabel(data)).withPathItem(getPath()).withSubId(ruleIds).send();
        }
    }

    /**
     * Fixed label per content type code; an unlisted code such as 99 gets the default label, and a
     * null content gets an empty string.
     */
    public String getTypeLabel(Content content) {
        String typeStr = "";
        if (content != null) {
            switch (content.contentType) {
                case 40:
                    typeStr = "亲子课堂";
                    break;
                case 10:
                    typeStr = "专题";
                    break;
                case 30:
                    typeStr = "保险产品";
                    break;
                case 20:
                    typeStr = "辅食";
                    break;
                case 2:
                    typeStr = "视频";
                    break;
                default:
                    typeStr = "图文";
                    break;
            }
        }
        return typeStr;
    }
}
