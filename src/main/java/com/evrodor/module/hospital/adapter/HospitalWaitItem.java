/*
 * Shows one hospital's remaining count and waiting figure in a list item bound from a RangeKey
 * whose tag carries a ResultHospitalWaitInfo. init caches the views that bind later fills, so it
 * must run first. When the tag is of another type or has no generalInfo, the whole remain
 * container is hidden.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.ResultHospitalWaitInfo;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

public class HospitalWaitItem extends BaseItemView<RangeKey> {

    private View remainContainer;
    private TextView amRemainView;
    private TextView pmRemainView;
    private TextView waitView;

    public HospitalWaitItem(Context context, PagerVisibilityOwner visibilityOwner) {
        super(context, visibilityOwner);
    }

    @Override
    public void init() {
        remainContainer = findViewById(R.id.ap3);
        amRemainView = (TextView) findViewById(R.id.a97);
        pmRemainView = (TextView) findViewById(R.id.a98);
        waitView = (TextView) findViewById(R.id.ap2);
    }

    @Override
    public void bind(int position, RangeKey data) {
        if (data.tag instanceof ResultHospitalWaitInfo) {
            ResultHospitalWaitInfo waitInfo = (ResultHospitalWaitInfo) data.tag;
            if (waitInfo.generalInfo != null) {
                remainContainer.setVisibility(VISIBLE);
                ResultHospitalWaitInfo.RemainCount generalInfo = waitInfo.generalInfo;
                // The morning count takes precedence: pmRemain is shown only when amRemain is
                // null, and the label under it switches to the matching fixed text; a null
                // pmRemain then passes through formatRemainCount unchanged.
                if (generalInfo.amRemain != null) {
                    amRemainView.setText(formatRemainCount(generalInfo.amRemain));
                    pmRemainView.setText("今日上午普通号剩余(个)");
                } else {
                    amRemainView.setText(formatRemainCount(generalInfo.pmRemain));
                    pmRemainView.setText("今日下午普通号剩余(个)");
                }
                // The wait number is shown as its decimal string.
                waitView.setText(String.valueOf(waitInfo.wait));
                // The asset font is loaded again on every bind; a load failure is only printed and
                // leaves the views' current typeface.
                try {
                    Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
                    amRemainView.setTypeface(typeface);
                    waitView.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                remainContainer.setVisibility(GONE);
            }
        } else {
            remainContainer.setVisibility(GONE);
        }
    }

    /**
     * Turns the special value into styled text: "-1" becomes the two-character replacement, sized
     * with dimen l4 and bolded over range 0 to 2, while any other string, such as "12", is
     * returned unchanged.
     */
    private CharSequence formatRemainCount(String remainCount) {
        // "-1" stands for an unlimited remaining count
        if ("-1".equals(remainCount)) {
            return new SpanBuilder(getContext()).text("充足").setDimenSizeRange(com.evrodor.yeemiao.R.dimen.l4, 0, 2).setBold(0, 2).build();
        }
        return remainCount;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ma;
    }
}
