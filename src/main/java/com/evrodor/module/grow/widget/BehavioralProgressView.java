/*
 * Shows a title, a level label and a progress bar inflated from layout l4. Each constructor runs
 * initView, which stores the three child views and, when XML attributes are given, applies text,
 * color, drawable and progress from them. setStatus later overwrites the same views from a status
 * code, so whichever runs last decides what is shown.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

/**
 * 发育进度条
 */

public class BehavioralProgressView extends LinearLayout {


    //标题
    private TextView titleView;

    //发育等级
    private TextView levelView;

    //进度条
    private ProgressBar progressBar;

    /**
     * Created in code with no attributes, so the layout's own texts and bar state stay as
     * inflated.
     */
    public BehavioralProgressView(Context context) {
        super(context);
        initView(context, null);
    }

    public BehavioralProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BehavioralProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    //初始化视图
    private void initView(Context context, AttributeSet attributeSet) {

        // With this as root, inflate attaches l4 as children and returns this view, so the lookups
        // below search those children.
        View view = inflate(context, R.layout.l4, this);
        titleView = (TextView) view.findViewById(R.id.ak8);
        levelView = (TextView) view.findViewById(R.id.aks);
        progressBar = (ProgressBar) view.findViewById(R.id.a54);


        // A null set, from the one-argument constructor, skips all styling.
        if (attributeSet != null) {
            TypedArray t = context.obtainStyledAttributes(attributeSet, R.styleable.BehavioralProgressWidget, 0, 0);
            // An empty or missing title or level keeps the layout's text instead of clearing it.
            String title = t.getString(0);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            String level = t.getString(2);
            if (!TextUtils.isEmpty(level)) {
                levelView.setText(level);
            }
            Drawable progressBarDrawable = t.getDrawable(3);
            if (progressBarDrawable != null) {
                progressBar.setProgressDrawable(progressBarDrawable);
            }
            // Unlike the texts, the level color is always applied, falling back to R.color.e6 when
            // index 1 is unset.
            int colorLevel = t.getColor(1, getResources().getColor(R.color.e6));
            levelView.setTextColor(colorLevel);

            // A missing progress attribute resets the bar to 0.
            int progress = t.getInt(4, 0);
            progressBar.setProgress(progress);

            // Recycle must come after the last read from t.
            t.recycle();
        }
    }

    /**
     * 设置 view 的title 及 等级
     *
     * @param title  标题
     * @param status 等级标记
     */
    public void setStatus(String title, int status) {
        // Each code from 1 to 4 sets drawable, progress, label and color together; for example
        // status 3 gives drawable ai, progress 50 and 及格 in color e6, and only status 4 uses color
        // dc.
        titleView.setText(title);
        switch (status) {
            case 1:
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ag));
                progressBar.setProgress(100);
                levelView.setText("优秀");
                levelView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.e6));
                break;
            case 2:
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.af));
                progressBar.setProgress(75);
                levelView.setText("良好");
                levelView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.e6));
                break;
            case 3:
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ai));
                progressBar.setProgress(50);
                levelView.setText("及格");
                levelView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.e6));
                break;
            case 4:
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ah));
                progressBar.setProgress(25);
                levelView.setText("落后");
                levelView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.dc));
                break;
            // Any other code clears progress to 0 and shows a dash but keeps the bar's current
            // drawable, so a view last set to status 4 keeps drawable ah.
            default:
                progressBar.setProgress(0);
                levelView.setText("——");
                levelView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.e6));
                break;
        }
    }

}
