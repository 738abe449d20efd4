/*
 * Binds a paid Content item into a card after the inherited bind. It shows the first image as
 * cover, plus title, summary, tag and price, with a unit label. An empty unit defaults to "元". If
 * the unit contains "起" after its first character, a slash is inserted before that character, and
 * the text from the slash to the end is coloured.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.model.vo.Content;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

/**
 * Description: 付费页面
 */
public class PriceItemView extends ArticleContentView implements View.OnClickListener {

    private Context context;
    private RemoteImageView coverImage;
    private TextView tagView;
    private TextView titleView;
    private TextView summaryView;
    private TextView priceView;
    private TextView unitView;

    public PriceItemView(Context context, PagerVisibilityOwner listCallback) {
        super(context, listCallback);
    }

    @Override
    public void init() {
        super.init();
        coverImage = findViewById(R.id.uw);
        titleView = findViewById(R.id.am3);
        tagView = findViewById(R.id.aly);
        priceView = findViewById(R.id.akr);
        unitView = findViewById(R.id.am6);
        summaryView = findViewById(R.id.alq);
        // Kept for the colour lookup in bind.
        context = unitView.getContext();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.n_;
    }

    @Override
    public void bind(int position, Content content) {
        super.bind(position, content);
        if (content != null) {
            if (content.imgUrls != null) {
                String[] icons = content.imgUrls.split(",");
                if (icons.length > 0) {
                    coverImage.setImageUri(icons[0]);
                }
            }
            // Any colour filter on the cover is cleared on every bind.
            coverImage.clearColorFilter();
            titleView.setText(content.contentName);
            summaryView.setText(content.contentSummary);
            tagView.setText(content.tag);
            // The price is printed with String.valueOf, so its format follows the field's type.
            priceView.setText(String.valueOf(content.contentPrice));
            if (TextUtils.isEmpty(content.unit)) {
                // The default is written back into the Content object, so the item keeps "元" after
                // this bind.
                content.unit = "元";
            }
            int priceDownWords = ContextCompat.getColor(context, R.color.e5);
            int index = content.unit.indexOf("起");
            // index > 0 skips a unit that starts with the character. For example, "元起" gives index
            // 1 and becomes "元/起", with "/起" coloured.
            if (index > 0) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(content.unit);
                ssb.insert(index, "/");
                // The span covers the inserted slash through the end. INCLUSIVE_EXCLUSIVE extends
                // it over text later inserted at its start.
                ssb.setSpan(new ForegroundColorSpan(priceDownWords), index, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                unitView.setText(ssb);
            } else {
                unitView.setText(content.unit);
            }
        }
    }
}
