/*
 * Fills a record card from its arguments: a title, a text, a count and an action label built from
 * the record type. Tapping the card opens the growth home screen and logs an event whose path
 * depends on whether a record exists. The action button opens the record screen. When a record
 * exists, a clickable tip is added to the end of the text and leads to the same home screen.
 */
package com.evrodor.module.health.ui.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.ClickableLinkSpan;
import com.evrodor.yeemiao.R;

public class GrowthRecordFragment extends BaseFragment {
    private String title;
    private String data;
    private String count;
    private String type;
    private int code;
    private Long childId;

    private TextView titleView;
    private TextView contentView;
    private TextView countView;
    private TextView actionView;

    /**
     * Read from the "flag" argument; it chooses between the linked tip and plain text, and between
     * the two event paths.
     */
    private boolean hasRecord;

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        titleView = view.findViewById(R.id.a5a);
        contentView = view.findViewById(R.id.a59);
        // Lets clickable spans in the text react to taps, which the tip link added in updateViews
        // relies on.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        countView = view.findViewById(R.id.a5_);
        actionView = view.findViewById(R.id.a87);
        // Arguments are read here and again from onAttachedHook; each call reads them afresh and
        // refills all four views.
        loadArguments();
        view.findViewById(R.id.jr).setOnClickListener(v -> onAddRecordClick(v));
        actionView.setOnClickListener((v) -> onChartClick(v));
    }

    private void onAddRecordClick(View v) {
        GrowRouter.openHome(getContext(), childId, code, UrlBuilder.createChild(getPageInfo(), "成长记录"), true);
        EventBuilder.create("chengzhangzhushou_chengzhangjilu_c").withChildId(childId).withType(type).withPath(hasRecord ? "长久未记录提醒" : "未添加记录提醒").send();
    }

    private void onChartClick(View v) {
        GrowRouter.openRecord(getContext(), code, childId, null, UrlBuilder.createChild(getPageInfo(), "图表按钮"), true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h8;
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        loadArguments();
    }

    /**
     * When arguments exist every field is overwritten from them, so data starts without a tip
     * before updateViews appends one.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            hasRecord = getArguments().getBoolean("flag");
            code = getArguments().getInt("code");
            childId = getArguments().getLong("childId");
            title = getArguments().getString("title");
            data = getArguments().getString("data");
            count = getArguments().getString("count");
            type = getArguments().getString("type");
        }
        updateViews();
    }

    private void updateViews() {
        titleView.setText(title);
        if (hasRecord) {
            String tips;
            // Weight, height and head types get the curve wording; other types get the detail
            // wording.
            if (GrowthLog.isWeightHeightHeadType(code)) {
                tips = "查看生长曲线";
            } else {
                tips = "查看详情";
            }
            data += tips;
            SpannableString spannableString = new SpannableString(data);
            // The span runs from data.length() - tips.length() to the end, so only the appended
            // tip is clickable; EXCLUSIVE_INCLUSIVE also extends it over text inserted at the end.
            spannableString.setSpan(new ClickableLinkSpan(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GrowRouter.openHome(getContext(), childId, code, UrlBuilder.createChild(getPageInfo(), "卡片下方文字"), true);
                    EventBuilder.create("chengzhangzhushou_jilu_c").withChildId(childId).withType(type).withPath(hasRecord ? "长久未记录提醒" : "未添加记录提醒").send();
                }
            }), data.length() - tips.length(), data.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(spannableString);
        } else {
            contentView.setText(data);
        }
        countView.setText(count);
        actionView.setText(String.format("记录%s", type));
    }
}
