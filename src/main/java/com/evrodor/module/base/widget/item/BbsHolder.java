/*
 * Base for feed items bound to a BBS record: it reports an impression event when a new web URL is
 * bound, and on a click it reports a click event and opens that URL through WebNavigator.
 * Subclasses call super.init and super.bind first, so the click listener and the lastUrl check are
 * in place before they fill their own views. lastUrl is the state shared by bind, onShow and
 * onClick.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.view.View;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public abstract class BbsHolder extends BaseItemView<BBS> implements View.OnClickListener {

    /**
     * Web URL from the last bind; bind compares against it so that rebinding the same record does
     * not resend the impression.
     */
    private String lastUrl;

    public BbsHolder(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    public void init() {
        super.init();
        // If the layout has the R.id.uc view, only that view takes clicks; otherwise the whole
        // item does.
        View bottomElements = findViewById(R.id.uc);
        if (bottomElements != null) {
            bottomElements.setOnClickListener(this);
        } else {
            setOnClickListener(this);
        }
    }

    @Override
    public void bind(int position, BBS data) {
        super.bind(position, data);
        // A recycled view bound to URL a and then to b reports twice, while a second bind of a
        // reports nothing; a null webUrl passes this check on every bind, but onShow then sends
        // nothing.
        if (lastUrl == null || !lastUrl.equals(data.webUrl)) {
            lastUrl = data.webUrl;
            onShow();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // visible is inherited, and lastUrl is null until a record with a URL has been bound, so
        // both must hold before the event is sent.
        if (visible && lastUrl != null) {
            EventBuilder.create("feeds_s").withId(lastUrl).withType(getModuleName(this.data)).withPathItem(getPath()).send();
        }
    }

    @Override
    public void onClick(View v) {
        if (data != null) {
            // The click event uses lastUrl as its id while navigation uses data.webUrl; bind has
            // just set lastUrl to data.webUrl, so the two match.
            EventBuilder.create("feeds_c").withId(lastUrl).withType(getModuleName(this.data)).withPathItem(getPath()).send();
            WebNavigator.open(getContext(), data.webUrl, getPath(), false);
        }
    }

    /**
     * Gives the type label sent with every event: each code from 10 to 70 in steps of ten has its
     * own label, and null data or any other code yields an empty string.
     */
    public String getModuleName(BBS data) {
        if (data != null) {
            if ("10".equals(data.moduleCode)) {
                return "图文";
            }
            if ("20".equals(data.moduleCode)) {
                return "视频";
            }
            if ("30".equals(data.moduleCode)) {
                return "亲子课堂";
            }
            if ("40".equals(data.moduleCode)) {
                return "活动";
            }
            if ("50".equals(data.moduleCode)) {
                return "专题";
            }
            if ("60".equals(data.moduleCode)) {
                return "banner";
            }
            if ("70".equals(data.moduleCode)) {
                return "辅食";
            }
        }

        return "";
    }


}
