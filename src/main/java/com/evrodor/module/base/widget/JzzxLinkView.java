/*
 * Draws a link card by hand: an optional image at the left, up to two lines of detail text beside
 * it, and a rounded badge with optional text in the bottom-right corner. Image, detail text and
 * badge text come from XML attributes, and setTextDetail can replace the detail text later. One
 * Paint is shared by every drawing step, so each step sets color, size and alignment before use,
 * and truncateText measures with whatever text size was set last.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.yeemiao.R;

public class JzzxLinkView extends View {
    private int imageResId = -1;
    private String detailText;
    private String badgeText;
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * These sizes are read during field initialization, which runs after the View constructor, so
     * getResources is already usable.
     */
    private int badgeWidth = getResources().getDimensionPixelSize(R.dimen.hy);
    private int badgeHeight = getResources().getDimensionPixelSize(R.dimen.e8);
    private int padding = getResources().getDimensionPixelSize(R.dimen.ie);
    private Bitmap image;
    private Paint paint;
    private Rect imageSrcRect = new Rect();
    private Rect imageDstRect = new Rect();
    private RectF badgeRect = new RectF();

    public JzzxLinkView(Context context) {
        this(context, null);
    }

    public JzzxLinkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JzzxLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.JzzxLinkView, 0, 0);
            // -1 means no image; without attrs imageResId keeps its -1 default.
            imageResId = a.getResourceId(1, -1);
            detailText = a.getString(2);
            badgeText = a.getString(0);
            a.recycle();
        }
        initResources();

    }

    /**
     * The drawable is converted to a bitmap once; its pixel size feeds both the source rectangle
     * and the horizontal offset of the text.
     */
    private void initResources() {
        if (imageResId != -1) {
            image = ImageUtils.drawableToBitmap(ContextCompat.getDrawable(getContext(), imageResId));
            if (image != null) {
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
            }
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Uses the spec sizes whatever the mode, so wrap_content takes all the space the parent
     * offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            imageSrcRect.set(0, 0, imageWidth, imageHeight);
            // The whole bitmap is scaled into a rectangle taken from dimension resources,
            // independent of its own size.
            imageDstRect.set(0, getResources().getDimensionPixelSize(R.dimen.lc), getResources().getDimensionPixelSize(R.dimen.j8), getResources().getDimensionPixelSize(R.dimen.jr));
            if (!image.isRecycled()) {
                canvas.drawBitmap(image, imageSrcRect, imageDstRect, paint);
            }
        }
        if (detailText != null) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.e0));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.j8));
            //分两行
            String firstSecond = truncateText(0, getWidth() - imageWidth - padding, false);
            canvas.drawText(firstSecond, imageWidth + padding, getTextHeight(paint), paint);
            // The second line starts after the first one, past the line break if it ended at one.
            String secondline = truncateText(firstSecond.length() + (detailText.startsWith("\n", firstSecond.length()) ? 1 : 0), getWidth() - imageWidth - padding - badgeWidth - padding, true);

            // The first baseline sits one text height below the top, the second half a text height
            // above the bottom.
            canvas.drawText(secondline, imageWidth + padding, getHeight() - getTextHeight(paint) / 2f, paint);
        }
        // The badge background is drawn even when badgeText is null; its corner radius reuses the
        // padding dimension.
        badgeRect.set(getWidth() - badgeWidth, getHeight() - badgeHeight, getWidth(), getHeight());
        paint.setColor(ContextCompat.getColor(getContext(), R.color.eb));
        canvas.drawRoundRect(badgeRect, getResources().getDimensionPixelSize(R.dimen.ie), getResources().getDimensionPixelSize(R.dimen.ie), paint);
        if (badgeText != null) {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.e6));
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.iv));
            paint.setTextAlign(Paint.Align.CENTER);
            // Centered on the badge: x is half the badge width in from the right edge, and y is
            // the badge's vertical middle plus half the text height, moved up by a dimension
            // resource.
            canvas.drawText(badgeText, getWidth() - (badgeWidth >> 1), getHeight() - (badgeHeight >> 1) + (getTextHeight(paint) / 2f - getResources().getDimensionPixelSize(R.dimen.ey)), paint);
        }
    }


    /**
     * 判断是否超出最大显示宽度截断
     *
     * @param position    字符串截取的起始位置
     * @param maxWidth    最大宽度
     * @param addEllipsis 是否增加省略号
     * @return 截断后的文字
     */
    public String truncateText(int position, int maxWidth, boolean addEllipsis) {
        // Builds the line one character at a time from position and measures after each. A newline
        // ends the line without being included. Once the width exceeds maxWidth, the last
        // character is dropped, or with addEllipsis the last two are replaced by "..."; for
        // "abcdef" overflowing at f this gives "abcde" or "abcd...". A position at or past the end
        // gives the empty string, and detailText must be non-null.
        StringBuilder sb = new StringBuilder();
        for (int i = position; i < detailText.length(); i++) {
            if ('\n' == detailText.charAt(i)) {
                return sb.toString();
            }
            sb.append(detailText.charAt(i));
            if (measureTextWidth(paint, sb.toString()) > maxWidth) {
                if (addEllipsis && sb.length() >= 2) {
                    return sb.toString().substring(0, sb.toString().length() - 2) + "...";
                } else {
                    return sb.toString().substring(0, sb.toString().length() - 1);
                }
            }
            if (i == detailText.length() - 1) {
                return sb.toString();
            }
        }
        return "";
    }

    public void setTextDetail(String detail) {
        if (detail != null) {
            detailText = detail;
            // Requests layout and a redraw; onDraw reads detailText directly, and a null argument
            // is ignored.
            requestLayout();
            invalidate();
        }
    }

    public float measureTextWidth(Paint paint, String text) {
        if (!TextUtils.isEmpty(text)) {
            return paint.measureText(text);
        } else {
            return 0;
        }
    }

    /**
     * Full line height from ascent to descent: with ascent −30 and descent 8 the result is 38.
     */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

}
