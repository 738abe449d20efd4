/*
 * Tip card shown once a child has finished the vaccination schedule, naming the child in its hint
 * text; clicks go to an empty handler.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

public class CompletedTip extends BaseTipView implements View.OnClickListener {

    private TextView hintView;

    public CompletedTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.er;
    }

    @Override
    void initViews() {
        setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.a2d);
    }

    @Override
    public void refresh() {
        Child child = getChild();
        // If the child is not found, the hint keeps whatever text the layout or an earlier refresh
        // left.
        if (child != null) {
            hintView.setText(String.format("%s已完成预防接种啦~", child.getDisplayName()));
        }
    }

    @Override
    public void onTipClick(View v) {
        super.onTipClick(v);
        onClick(v);
    }

    @Override
    public void onClick(View v) {
    }
}
