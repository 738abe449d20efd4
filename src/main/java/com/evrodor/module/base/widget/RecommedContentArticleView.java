/*
 * Article card for recommended content. initView inflates the layout once and caches its text and
 * icon views, and each setter fills one of them. Most text setters hide their view when given
 * empty input, so blank fields take no space in the card. setTitle instead keeps the title view
 * and shows an empty string. Two extra setters let callers set visibility directly with View
 * constants.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.RelativeLayout;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.yeemiao.R;

/**
 * 推荐内容文章View
 */
public class RecommedContentArticleView extends RelativeLayout {
    // 标题
    private TextView titleText;
    // 描述
    private TextView descriptionText;
    // 阅读状态
    private TextView readStatusText;
    // 推荐原因
    private TextView recommendReasonText;
    // 文章icon
    private RemoteImageView iconImage;

    public RecommedContentArticleView(Context context) {
        super(context);
        initView();
    }

    public RecommedContentArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecommedContentArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.tu, this);
        titleText = findViewById(R.id.am3);
        descriptionText = findViewById(R.id.ajl);
        readStatusText = findViewById(R.id.akx);
        recommendReasonText = findViewById(R.id.al1);
        iconImage = findViewById(R.id.uw);
    }

    /**
     * 设置标题
     *
     * @param title
     * @param showRedPoint 是否在标题前显示图标
     */
    public void setTitle(String title, boolean showRedPoint) {
        if (showRedPoint) {
            // The single "#" is a placeholder character that the image span below draws as the
            // icon; the space appended after it separates the icon from the title.
            SpannableStringBuilder builder = new SpannableStringBuilder("#");
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ox);
            if (drawable != null) {
                // Bounds must be set before the drawable goes into a span, or it has no size to
                // draw; the drawable's minimum size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                builder.setSpan(new VerticalImageSpan(drawable), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(" ");
            }
            builder.append(title);
            // An empty title clears the view even when the icon was requested, so the icon never
            // shows on its own.
            titleText.setText(TextUtils.isEmpty(title) ? "" : builder);
        } else {
            titleText.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    /**
     * 设置描述
     *
     * @param description
     */
    public void setDescription(String description) {
        boolean isEmpty = TextUtils.isEmpty(description);
        descriptionText.setText(isEmpty ? "" : description);
        descriptionText.setVisibility(isEmpty ? GONE : VISIBLE);
    }

    /**
     * 设置阅读状态
     *
     * @param readNum
     */
    public void setReadStatus(long readNum) {
        // A count of zero hides the view; any other count, e.g. 12000, is passed through formatWan
        // and into the bv string template.
        boolean isEmpty = readNum == 0;
        readStatusText.setText(isEmpty ? "" : getResources().getString(R.string.bv, NumberFormatUtils.formatWan(readNum)));
        readStatusText.setVisibility(isEmpty ? GONE : VISIBLE);
    }

    /**
     * 文章的推荐原因
     *
     * @param reason
     */
    public void setRecommendReason(String reason) {
        boolean isEmpty = TextUtils.isEmpty(reason);
        recommendReasonText.setText(isEmpty ? "" : reason);
        recommendReasonText.setVisibility(isEmpty ? GONE : VISIBLE);
    }

    /**
     * 设置icon
     *
     * @param icon 图片地址
     */
    public void setIcon(String icon) {
        iconImage.setImageUri(icon);
    }

    /**
     * The int goes straight to setVisibility, overriding whatever visibility setRecommendReason
     * chose.
     */
    public void setRecommendReasonVisible(int visible) {
        recommendReasonText.setVisibility(visible);
    }

    public void setTvDescriptionVisible(int visible) {
        descriptionText.setVisibility(visible);
    }
}
