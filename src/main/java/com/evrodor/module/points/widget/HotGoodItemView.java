/*
 * Shows one hot good as a card: a top-rounded icon sized to the image's aspect ratio, a title, and
 * an exchange text whose digit runs are tinted orange. bind lays out the card by its index. onShow
 * reports an impression, and a click reports the good's id before opening its link.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.glide.RoundedCornerTransform;
import com.evrodor.common.util.ImageSize;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.HotGood;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotGoodItemView extends BaseItemView<HotGood> {

    private LinearLayout container;
    private RemoteImageView icon;
    private TextView titleText;
    private TextView exchangeText;

    /**
     * Rounds only the top corners with the i8 radius. Field initializers run after the View
     * constructor, so getContext() is already set here.
     */
    private final RoundedCornerTransform cornerTransform = new RoundedCornerTransform(getContext().getResources().getDimensionPixelOffset(R.dimen.i8), 0, RoundedCornerTransform.Alignment.TOP);
    private int iconWidth;
    /**
     * Outer padding, applied on three sides of the container in bind.
     */
    private final int padding = getResources().getDimensionPixelSize(R.dimen.ey);

    public HotGoodItemView(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.lz;
    }

    @Override
    public void init() {
        super.init();

        container = (LinearLayout) findViewById(R.id.q7);
        icon = (RemoteImageView) findViewById(R.id.a8t);
        titleText = (TextView) findViewById(R.id.q8);
        exchangeText = (TextView) findViewById(R.id.q9);

        // Fixed icon width; bind derives each icon's height from it.
        iconWidth = getResources().getDimensionPixelOffset(R.dimen.jh);
        setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v) {
        // Nothing is tracked or opened for an unbound item or one without a link.
        if (data == null || TextUtils.isEmpty(data.linkUrl)) {
            return;
        }

        Analytics.trackEventWithValue("mydoudou_shop_c", data.id);
        WebNavigator.openUrl(v.getContext(), data.linkUrl, getPath(), false);
    }

    @Override
    public void bind(int index, HotGood item) {
        super.bind(index, item);
        ImageSize imageSize = ImageUrlUtils.parseImageSize(item.iconUrl);
        int width = iconWidth;
        // Height keeps the image's aspect ratio at the fixed width; the float cast avoids integer
        // division. A 300x600 image with iconWidth 150 gives 600 * 0.5 = 300. If parseImageSize
        // returns null, the is dimension is used.
        int height = imageSize == null ? icon.getResources().getDimensionPixelSize(R.dimen.is) : (int) (imageSize.height * ((float) iconWidth / imageSize.width));
        ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        icon.setLayoutParams(layoutParams);
        icon.loadUrlWithTransforms(item.iconUrl, -1, cornerTransform);


        titleText.setText(item.title);
        exchangeText.setText(colorizeDigits(0xffff6502, item.exchangeValue));
        // Even indexes align the card right with no left padding, odd indexes align it left with
        // no right padding; top and bottom padding are always set.
        if (index % 2 == 0) {
            container.setGravity(Gravity.RIGHT);
            container.setPadding(0, padding, padding, padding);
        } else {
            container.setGravity(Gravity.LEFT);
            container.setPadding(padding, padding, 0, padding);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The impression event needs the bound good's id, so it is skipped before the first bind.
        if (data != null) {
            Analytics.trackEventWithValue("mydoudou_shop_s", data.id);
        }
    }

    private static final Pattern digitPattern = Pattern.compile("\\d+", Pattern.CASE_INSENSITIVE);

    /**
     * Each run of one or more digits gets its own span, so "100 for 2" tints "100" and "2"
     * separately; text without digits comes back with no spans.
     */
    private SpannableString colorizeDigits(int color, String text) {
        SpannableString spannableString = new SpannableString(text);
        Matcher matcher = digitPattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
