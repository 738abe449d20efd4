/*
 * A relative layout that acts as a tappable icon cell. After inflation it takes the text of its
 * second child as the title and keeps its third child, if that is a TextView, as a tag label.
 * Clicks anywhere on the view go to an optional listener together with this view, and showTag and
 * hideTag switch the tag label on or off.
 */
package com.evrodor.module.more.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class IconView extends RelativeLayout {

    private String title;

    private TextView tagView;

    private OnIconClickListener clickListener;

    public IconView(Context context) {
        super(context);
        init();
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The click lands on this view, so dispatchClick passes this rather than the clicked View
        // argument.
        setOnClickListener(v -> dispatchClick(v));
    }

    private void dispatchClick(View view) {
        if (clickListener != null) {
            clickListener.onIconClick(this);
        }
    }

    /**
     * Returns null when the view was built in code or its second child is not a TextView, because
     * only onFinishInflate sets the title.
     */
    public String getTitle() {
        return title;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        if (childCount > 1) {
            // Child 0 is not read. The title is copied once, so later changes to that TextView's
            // text are not reflected by getTitle.
            View titleView = getChildAt(1);
            if (titleView instanceof TextView) {
                title = ((TextView) titleView).getText().toString();
            }
        }
        if (childCount > 2) {
            View view = getChildAt(2);
            if (view instanceof TextView) {
                tagView = (TextView) view;
            }
        }
    }

    /**
     * Null or empty text hides the tag rather than showing an empty badge. Nothing happens when
     * the layout had no third TextView child.
     */
    public void showTag(String pTagText) {
        if (tagView != null) {
            if (!TextUtils.isEmpty(pTagText)) {
                tagView.setVisibility(VISIBLE);
                tagView.setText(pTagText);
            } else {
                tagView.setVisibility(GONE);
            }
        }
    }

    public void hideTag() {
        if (tagView != null) {
            tagView.setVisibility(GONE);
        }
    }

    public void setOnIconClickListener(OnIconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnIconClickListener {
        void onIconClick(IconView view);
    }

}
