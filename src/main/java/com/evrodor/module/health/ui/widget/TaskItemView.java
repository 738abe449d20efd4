/*
 * Builds a task row by inflating a layout that holds a title, a points label, a status checkbox
 * and a separate click area. The setters write straight into those children, and a click listener
 * is registered on both the row and its click area.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rey.material.util.TypefaceUtil;
import com.rey.material.widget.CheckBox;
import com.evrodor.yeemiao.R;

public class TaskItemView extends LinearLayout {

    private CheckBox statusCheckBox;
    private TextView pointsView;
    private View clickArea;
    private TextView titleView;

    public TaskItemView(Context context) {
        super(context);
        this.initView();
    }

    public TaskItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public TaskItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * Every constructor ends here, so the child views exist before any setter or
     * setOnClickListener runs; calling a setter before this would hit null fields.
     */
    private void initView() {
        inflate(getContext(), R.layout.im, this);
        titleView = findViewById(R.id.afp);
        pointsView = findViewById(R.id.afl);
        statusCheckBox = findViewById(R.id.afn);
        clickArea = findViewById(R.id.afo);
        // Only the points label gets this asset font; the title keeps the layout's typeface.
        final Typeface pointsTypeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
        pointsView.setTypeface(pointsTypeface);
    }

    public void setTaskTitle(String title) {
        titleView.setText(title);
    }

    public void setTaskPoints(String points) {
        pointsView.setText(points);
    }

    public void setTaskStatus(boolean completed) {
        statusCheckBox.setChecked(completed);
    }

    /**
     * The listener goes on the inner click area too, because touches on a clickable child are
     * handled by that child and do not reach the row's own listener. Passing null clears both.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        clickArea.setOnClickListener(onClickListener);
    }
}
