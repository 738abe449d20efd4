/*
 * Row for a single point rule: shows the item's name, point text and summary. It then picks the
 * action button's look, and which of two source text views is visible, from isShowDone, isDone and
 * whether the item has a URL. The bound item is kept in currentItem, which both the button's click
 * handler and the show event read, so neither does anything until a PointRuleItem has been bound.
 * A tap opens the item's URL in the web navigator and logs an event, whatever label the button
 * shows.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.vo.PointRuleItem;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class PointRuleItemHolder extends BaseItemView<RangeKey> {
    private TextView titleView;
    private TextView pointView;
    private TextView hintView;
    private TextView summaryView;
    private RoundRectTextView actionButton;
    private TextView sourceView;

    public PointRuleItemHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        titleView = findViewById(R.id.aa8);
        pointView = findViewById(R.id.aa9);
        summaryView = findViewById(R.id.aa_);
        hintView = findViewById(R.id.aaq);
        sourceView = findViewById(R.id.vg);
        actionButton = findViewById(R.id.g6);
        actionButton.setOnClickListener(v -> {
            // Acts on any non-empty URL, including items already shown as done; the button's tag
            // is not consulted here.
            if (currentItem != null && !StringUtils.isEmpty(currentItem.url)) {
                Analytics.trackEventWithValue("mine_point_check_c", currentItem.id);
                WebNavigator.open(getContext(), currentItem.url, getPath(), false);
            }
        });
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.m2;
    }

    /**
     * Null until the first bind with a PointRuleItem tag; a later bind with another tag type
     * leaves the previous item in place.
     */
    private PointRuleItem currentItem;

    @Override
    public void bind(int position, RangeKey key) {
        super.bind(position, key);
        if (key.tag instanceof PointRuleItem) {
            PointRuleItem item = (PointRuleItem) key.tag;
            currentItem = item;
            titleView.setText(item.name);
            pointView.setText(item.pointDisplay);
            summaryView.setText(item.summary);
            // With isShowDone and no URL, the button shows a grey done/not-done label. With
            // isShowDone and a URL, it is grey when done and otherwise the highlighted 去完成 button.
            // Without isShowDone, no URL hides the button, and a URL shows a highlighted 查看
            // button.
            if (item.isShowDone) {
                actionButton.setVisibility(VISIBLE);
                bindSourceNote(item);
                if (StringUtils.isEmpty(item.url)) {
                    actionButton.setTag(null);
                    if (item.isDone) {
                        actionButton.setRectColor(0xFFFAFAFA);
                        actionButton.setText("已完成");
                        actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
                    } else {
                        actionButton.setRectColor(0xFFFAFAFA);
                        actionButton.setText("未完成");
                        actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
                    }
                } else {
                    if (item.isDone) {
                        actionButton.setRectColor(0xFFFAFAFA);
                        actionButton.setText("已完成");
                        actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.e6));
                    } else {
                        actionButton.setRectColor(ContextCompat.getColor(getContext(), R.color.e0));
                        actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.eb));
                        actionButton.setText("去完成");
                    }
                    actionButton.setTag(item);
                }
            } else {
                if (StringUtils.isEmpty(item.url)) {
                    // INVISIBLE rather than GONE keeps the button's space, and this is the only
                    // case that uses the hint view instead of the source note.
                    actionButton.setVisibility(INVISIBLE);
                    actionButton.setTag(null);
                    bindSourceHint(item);
                } else {
                    actionButton.setVisibility(VISIBLE);
                    actionButton.setRectColor(ContextCompat.getColor(getContext(), R.color.e0));
                    actionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.eb));
                    actionButton.setText("查看");
                    actionButton.setTag(item);
                    bindSourceNote(item);
                }
            }
        }
    }

    /**
     * Shows source in hintView and always hides sourceView; bindSourceNote does the mirror image,
     * so at most one of the two views is visible after bind.
     */
    private void bindSourceHint(PointRuleItem item) {
        if (!StringUtils.isEmpty(item.source)) {
            hintView.setText(item.source);
            hintView.setVisibility(VISIBLE);
        } else {
            hintView.setVisibility(GONE);
        }
        sourceView.setVisibility(GONE);
    }

    private void bindSourceNote(PointRuleItem item) {
        if (!StringUtils.isEmpty(item.source)) {
            sourceView.setText(item.source);
            sourceView.setVisibility(VISIBLE);
        } else {
            sourceView.setVisibility(GONE);
        }
        hintView.setVisibility(GONE);
    }

    @Override
    protected void onShow() {
        super.onShow();
        if (currentItem != null) {
            Analytics.trackEventWithValue("mine_point_check_s", currentItem.id);
        }
    }
}
