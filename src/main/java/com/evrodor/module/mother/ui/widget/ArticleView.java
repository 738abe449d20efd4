/*
 * Shows one Article as a list cell: a feature label, a remote cover image, a title with an
 * optional leading certification badge, and a formatted read count. For some cover types it also
 * shows a dimmed cover with a type icon and a duration. setArticle explicitly shows or hides each
 * optional part on every call, so a reused cell does not keep the previous article's state.
 */
package com.evrodor.module.mother.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.model.db.DBStats;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.yeemiao.R;

public class ArticleView extends RelativeLayout {

    private TextView featureText;
    private TextView titleText;
    private RemoteImageView coverImage;
    private ImageView typeIcon;
    private TextView durationText;
    private TextView readCountText;

    private Article article;

    public ArticleView(Context context) {
        super(context, null);
        initViews();
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews();
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's views directly to it, so the
        // findViewById lookups below search those views.
        LayoutInflater.from(getContext()).inflate(R.layout.e7, this);
        featureText = findViewById(R.id.ajw);
        coverImage = findViewById(R.id.uw);
        typeIcon = findViewById(R.id.v2);
        durationText = findViewById(R.id.m4);
        titleText = findViewById(R.id.am3);
        readCountText = findViewById(R.id.akx);
    }

    public void setArticle(Article article) {
        // A null article binds nothing and leaves the views as they were, but it is still stored,
        // so getArticle then returns null.
        if (article != null) {
            // Any exception while binding is printed and swallowed. The views keep whatever was
            // set before the failure, and the article is still stored below.
            try {
                if (!StringUtils.isEmpty(article.getFeatureName())) {
                    featureText.setVisibility(VISIBLE);
                    featureText.setText(article.getFeatureName());
                } else {
                    featureText.setVisibility(GONE);
                }


                coverImage.setImageUri(article.getImgUrl());

                DBStats dbStats = article.getStats();

                SpannableStringBuilder builder = new SpannableStringBuilder("");
                if (article.isCertification()) {
                    // The "#" is a placeholder character that the badge span covers. Bounds must
                    // be set for the image span to draw at the drawable's natural size. The
                    // trailing space separates the badge from the title.
                    builder.append("#");
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.ox);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                    // The span covers only the placeholder, range 0 to 1 here, because the builder
                    // starts empty.
                    builder.setSpan(imageSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.append(" ");

                }

                builder.append(article.getTitle());

                titleText.setText(builder);

                if (dbStats != null) {
                    // The read total goes through formatWan and is inserted into the bv format
                    // string. Without stats the text is cleared rather than left over from an
                    // earlier article.
                    readCountText.setText(String.format(getResources().getString(R.string.bv),
                            NumberFormatUtils.formatWan(dbStats.getReadTotalQty())));
                } else {
                    readCountText.setText(null);
                }

                // Cover types 2 and 3 get the dimmed cover, type icon and duration, and only when
                // getShowLogo() is 1. Any other type takes the else branch.
                boolean showCover = article.getShowLogo() == 1 && (article.getCoverType() == 2 || article.getCoverType() == 3);
                if (showCover) {
                    // A translucent gray filter darkens the cover beneath the type icon.
                    coverImage.setColorFilter(0xAA999999);
                    if (article.getCoverType() == 2) {
                        typeIcon.setImageResource(R.drawable.nd);
                    } else if (article.getCoverType() == 3) {
                        typeIcon.setImageResource(R.drawable.l5);

                    }
                    durationText.setText(article.getDuration());
                    typeIcon.setVisibility(VISIBLE);
                    durationText.setVisibility(VISIBLE);
                } else {
                    // Clearing the filter undoes a dim left by an earlier article with a matching
                    // cover type bound to this same view.
                    coverImage.clearColorFilter();
                    typeIcon.setVisibility(GONE);
                    durationText.setVisibility(GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.article = article;
    }

    public Article getArticle() {
        return article;
    }
}
