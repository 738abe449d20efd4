/*
 * Shows one tool as an icon, a label and an optional tip badge. Every constructor inflates the
 * view's own layout, so the public views exist before any setter runs. setTool fills them from a
 * DBTool, or clears them when there is none, and keeps the tool for getTool.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.db.DBTool;
import com.evrodor.yeemiao.R;

public class ToolItemView extends RelativeLayout {

    public RemoteImageView iconView;
    public TextView textView;
    public RoundRectTextView tipsView;

    private DBTool tool;

    public ToolItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * Returns the last value passed to setTool, which may be null.
     */
    public DBTool getTool() {
        return tool;
    }

    public ToolItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ToolItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.rz, this);
        iconView = (RemoteImageView) findViewById(com.umeng.R.id.icon);
        textView = (TextView) findViewById(com.umeng.R.id.text);
        tipsView = (RoundRectTextView) findViewById(R.id.agm);
    }

    public void setIcon(@DrawableRes int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setText(@StringRes int textRes) {
        textView.setText(textRes);
    }

    public void setTips(String tips) {
        if (!TextUtils.isEmpty(tips)) {
            tipsView.setText(tips);
            tipsView.setVisibility(VISIBLE);
        } else {
            tipsView.setText("");
            // GONE rather than INVISIBLE, so an empty tip takes no space in the layout.
            tipsView.setVisibility(GONE);
        }
    }

    public void setTool(DBTool tool) {
        this.tool = tool;
        // A tool with a null name is shown as empty, like a null tool. The icon falls back to
        // placeholder p4 and the text and tip are cleared, so a reused view keeps nothing from its
        // last tool.
        if (tool != null && tool.getToolName() != null) {
            iconView.showUrl(tool.getIconUrl(), R.drawable.p4);
            textView.setText(tool.getToolName());
            setTips(tool.getTips());
        } else {
            iconView.showUrl("", R.drawable.p4);
            textView.setText("");
            tipsView.setText("");
            tipsView.setVisibility(GONE);
        }

    }
}
