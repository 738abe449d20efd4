/*
 * One row of the hospital notice marquee, built in code: a single-line title that fills the spare
 * width and ellipsizes at the end, then a wrap-content date. Both are sized and coloured from
 * resources, and setTitle and setDate only set their text.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class HospitalNoticeMarqueeItemView extends LinearLayout {
    private TextView titleView;
    private TextView dateView;

    public HospitalNoticeMarqueeItemView(Context context) {
        super(context);
        initLayout();
    }

    public HospitalNoticeMarqueeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public HospitalNoticeMarqueeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);

        titleView = new TextView(getContext());
        // Width 0 with weight 1 gives the title all width the date leaves free, so a long title is
        // truncated rather than pushing the date out.
        LayoutParams titleParams = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.ei));
        titleParams.weight = 1;

        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j3));
        titleView.setTextColor(getResources().getColor(R.color.e6));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);

        // Keeps a gap between the title and the date.
        titleParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.hj);
        addView(titleView, titleParams);

        dateView = new TextView(getContext());
        dateView.setGravity(Gravity.CENTER_VERTICAL);
        dateView.setSingleLine(true);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j3));
        dateView.setTextColor(getResources().getColor(R.color.e5));
        // Same height resource as the title, so both texts centre vertically in one row.
        LayoutParams dateParams = new LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.ei));
        addView(dateView, dateParams);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDate(String from) {
        dateView.setText(from);
    }
}
