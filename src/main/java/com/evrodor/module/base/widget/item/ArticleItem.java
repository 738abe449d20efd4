/*
 * Renders a BBS article row: the cover from the first image url, a read count through formatWan,
 * and the title, prefixed with a badge drawable when certificationStatus is 20. The tag icon and
 * source text are hidden on every bind. bind always resets the cover, so a recycled row does not
 * keep an earlier cover.
 */
package com.evrodor.module.base.widget.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.model.vo.BBS;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

public class ArticleItem extends BbsHolder implements View.OnClickListener {

    private RemoteImageView image;
    private ImageView tagIcon;
    private TextView sourceText;
    private TextView titleText;
    private TextView readCountText;

    public ArticleItem(Context context, PagerVisibilityOwner host) {
        super(context, host);
    }

    @Override
    public void init() {
        super.init();
        image = (RemoteImageView) findViewById(R.id.uw);
        tagIcon = (ImageView) findViewById(R.id.v2);
        sourceText = (TextView) findViewById(R.id.m4);
        titleText = (TextView) findViewById(R.id.am3);
        readCountText = (TextView) findViewById(R.id.akx);
    }

    @Override
    public void bind(int position, BBS data) {
        super.bind(position, data);

        // Without a cover URL the image view is reset to the placeholder, and its last url with it.
        if (data.imgUrls != null && data.imgUrls.size() > 0) {
            // 有封面图
            image.setImageUri(data.imgUrls.get(0));
        } else {
            image.setImageUri((String) null);
        }
        // Clears any color filter left on this reused image view.
        image.clearColorFilter();
        tagIcon.setVisibility(View.GONE);
        sourceText.setVisibility(View.GONE);
        readCountText.setText(String.format(this.getResources().getString(R.string.bv), NumberFormatUtils.formatWan(data.readQty)));
        setTitleWithBadge(data.title,data.certificationStatus==20);
    }

    public void setTitleWithBadge(String title,boolean isBadged) {
        if (isBadged){
            SpannableStringBuilder ssb=new SpannableStringBuilder("#");
            // The leading # is only a placeholder that the image span draws over. If the drawable
            // cannot be loaded, the # stays as text with no space after it.
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ox);
            if (d != null) {
                // Bounds must be set before the span uses the drawable, or it is drawn with zero
                // size.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                VerticalImageSpan span = new VerticalImageSpan(d);
                ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.append(" ");
            }
            ssb.append(title);
            // An empty title clears the text in both branches instead of showing the badge alone.
            titleText.setText(TextUtils.isEmpty(title) ? "" : ssb);
        }else {
            titleText.setText(TextUtils.isEmpty(title) ? "" : title);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.nz;
    }
}
