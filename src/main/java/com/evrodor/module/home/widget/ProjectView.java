/*
 * Frame layout that inflates a name label and a state icon, then fills them from plain values. The
 * name is cut to eight characters plus an ellipsis, and the state number picks one of two icons or
 * hides the icon.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.yeemiao.R;

public class ProjectView extends FrameLayout {

    private TextView nameText;
    private ImageView stateIcon;

    public ProjectView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ProjectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ProjectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor runs this, so both child views exist before either setter is called.
     */
    private void initViews() {
        inflate(getContext(), R.layout.tk, this);
        nameText = (TextView) findViewById(R.id.aku);
        stateIcon = (ImageView) findViewById(R.id.akv);
    }

    public void setProjectName(@NonNull String name) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // Names longer than eight characters become their first eight plus "...", so
            // "ABCDEFGHIJ" becomes "ABCDEFGH...". An empty or null name gives empty text.
            if (name.length() > 8) {
                sb.append(name.substring(0, 8));
                sb.append("...");
            } else {
                sb.append(name);
            }
        }
        nameText.setText(sb.toString());
    }

    public void setProjectState(int state) {
        // Only 1 and 2 show the icon, set as a background drawable. Any other value hides it with
        // GONE, so it takes no space.
        if (state == 1) {
            stateIcon.setVisibility(VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.p1);
        } else if (state == 2) {
            stateIcon.setVisibility(VISIBLE);
            stateIcon.setBackgroundResource(R.drawable.p0);
        } else {
            stateIcon.setVisibility(GONE);
        }
    }
}
