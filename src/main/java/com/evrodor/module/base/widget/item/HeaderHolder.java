/*
 * Section header for a list range. bind reads the RangeKey tag either as a single title string or
 * as an array holding the title and the "more" text, and the more button, when shown, passes the
 * range's start index to a registered listener. init must run before bind or any setter, because
 * it looks up the title, the more button and the two divider views that the setters use directly.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class HeaderHolder extends BaseItemView<RangeKey> implements View.OnClickListener {

    private TextView titleText;

    private TextView moreButton;

    private View headerDivider;
    private View footerDivider;
    /**
     * Optional; while it is null, taps on the more button do nothing.
     */
    private OnMoreClickListener moreListener;

    public HeaderHolder(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    public void setMoreClickListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public void init() {
        super.init();
        headerDivider = findViewById(R.id.agw);
        footerDivider = findViewById(R.id.fv);
        titleText = (TextView) findViewById(com.umeng.R.id.title);
        moreButton = (TextView) findViewById(R.id.a03);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.iu;
    }

    public void setHeaderVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider takes up no space.
        headerDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFooterVisible(boolean visible) {
        footerDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setTitleIcon(int resId) {
        // Only the left drawable is set; the top, right and bottom drawables are cleared to null.
        titleText.setCompoundDrawables(ImageUtils.getDrawable(getResources(), resId), null, null, null);
    }

    public void setTitleTextSize(int resId) {
        // The int is used directly as a size in pixels and is not looked up as a resource.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resId);
    }

    public void setMoreText(String text) {
        // Showing the text also makes the button visible and clickable; bind hides it again
        // when no second string is given.
        moreButton.setText(text);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        // Tag "News" sets the title and hides more; tag {"A", "B"} sets title A and shows more as
        // B; tag {"A"} hides more; any other tag type leaves the views as the previous bind left
        // them.
        if (data.tag instanceof String) {
            setTitle((String) data.tag);
            moreButton.setVisibility(View.GONE);
        } else if (data.tag instanceof String[]) {
            String[] texts = (String[]) data.tag;
            if (texts.length > 0) {
                setTitle(texts[0]);
            }
            if (texts.length > 1) {
                setMoreText(texts[1]);
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (moreListener != null) {
            // The listener receives the start index of the currently bound RangeKey.
            moreListener.onMoreClick(data.start);
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick(int start);
    }
}
