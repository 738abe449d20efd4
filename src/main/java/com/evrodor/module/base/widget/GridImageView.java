/*
 * Lays out image URLs either as one image sized from the URL's dimensions or as a grid of
 * fixed-size cells, up to rows × columns, and can draw a show-more overlay on the last cell.
 * setDateSource picks the mode and binds RemoteImageView children, reusing existing ones and
 * hiding leftovers; both bind paths request layout, and onMeasure and onLayout branch on the same
 * singleImage flag. Each visible child's tag holds its URL, which onClick uses to find the
 * position passed to the ItemClickListener or, with no listener, to PhotoPreviewActivity.
 */
package com.evrodor.module.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.evrodor.common.util.ImageSize;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GridImageView extends ViewGroup implements View.OnClickListener {

    private ArrayList<String> imageUrls = new ArrayList<>();
    private int itemSize;
    private int spacing;
    private int columns;
    private int rows;
    private int itemCount;
    private boolean showMoreEnabled;

    private int singleImageSize;

    private int singleImageMaxHeight;
    private boolean singleImage;

    private ItemClickListener itemClickListener;

    private Paint paint;
    private RectF overlayRect;

    public GridImageView(Context context) {
        super(context);
        init(context, null);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = 21)
    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Single-image size falls back to itemSize, and its height cap is four thirds of it, for
     * example 300 px wide capped at 400 px tall.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GridImageView, 0, 0);
        if (null != a) {
            itemSize = a.getDimensionPixelSize(0, 0);
            spacing = a.getDimensionPixelSize(2, getResources().getDimensionPixelOffset(R.dimen.hj));
            columns = a.getInt(1, 3);
            rows = a.getInt(3, 3);
            showMoreEnabled = a.getBoolean(4, false);
            singleImageSize = a.getDimensionPixelSize(5, itemSize);
            singleImageMaxHeight = singleImageSize * 4 / 3;
            a.recycle();
        }
        // A zero column count would make i % columns in layoutGrid throw ArithmeticException and
        // break the row division in measureGrid, so at least one column is kept.
        if (columns == 0) {
            columns = 1;
        }
    }

    public void setOnImageItemClick(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A null array binds an empty list, which selects grid mode and hides the bound children.
     */
    public void setDateSource(String[] urls) {
        if (urls != null) {
            setDateSource(Arrays.asList(urls));
        } else {
            setDateSource(new ArrayList<String>());
        }
    }

    /**
     * The URLs are added into imageUrls, so later changes to the caller's list are not seen.
     * Exactly one URL selects single mode; any other count, zero included, selects the grid.
     */
    public void setDateSource(List<String> urls) {
        imageUrls.clear();
        if (urls != null) {
            imageUrls.addAll(urls);
        }
        itemCount = imageUrls == null ? 0 : imageUrls.size();
        singleImage = itemCount == 1;

        if (singleImage) {
            bindSingleImage();
        } else {
            bindGrid();
        }
    }

    /**
     * Only the first child shows the image; children left over from grid mode are hidden and their
     * URL tags cleared, so a click cannot match them. With no children yet, one is created.
     */
    private void bindSingleImage() {
        int childCount = getChildCount();
        int childSize = Math.max(childCount, 1);
        for (int i = 0; i < childSize; i++) {
            RemoteImageView view;
            if (i < childCount) {
                view = (RemoteImageView) getChildAt(i);
            } else {
                view = new RemoteImageView(getContext());
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setOnClickListener(this);
                addView(view, new ViewGroup.LayoutParams(singleImageSize, singleImageSize));
            }
            if (imageUrls.size() > 0 && i == 0) {
                String imgUrl = imageUrls.get(0);

                if (imgUrl == null) {
                    // A null URL shows a placeholder drawable and keeps the child's current layout
                    // size.
                    view.setImageResource(R.drawable.kf);
                } else {
                    ImageSize imageSize = ImageUrlUtils.parseImageSize(imgUrl);
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (imageSize != null) {
                        lp.width = singleImageSize;
                        // Height follows the image's aspect ratio, capped at singleImageMaxHeight:
                        // for a 300 px size and a 400×600 image, 300 × 1.5 = 450 is capped to 400.
                        // Without parsable dimensions the child falls back to an itemSize square.
                        lp.height = Math.min(singleImageMaxHeight, (int) (singleImageSize * ((float) imageSize.height / imageSize.width)));
                    } else {
                        lp.height = lp.width = itemSize;
                    }

                    view.requestLayout();
                }

                view.setImageUri(imgUrl);
                view.setVisibility(View.VISIBLE);
                view.setTag(R.id.kl, imgUrl);
            } else {
                view.setVisibility(View.GONE);
                view.setTag(R.id.kl, null);
            }
        }
        requestLayout();
    }

    /**
     * Creates children only up to rows × columns, so URLs past the grid get no cell; cells beyond
     * itemCount remain children but are GONE.
     */
    private void bindGrid() {
        int childCount = getChildCount();
        int childSize = Math.max(childCount, itemCount);
        int maxCountPageSize = rows * columns;
        for (int i = 0; i < childSize && i < maxCountPageSize; i++) {
            RemoteImageView view;
            if (i < childCount) {
                view = (RemoteImageView) getChildAt(i);
                // A reused child may have been resized by single mode, so its size is reset to the
                // square item size.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = itemSize;
                lp.height = itemSize;
                view.requestLayout();
            } else {
                view = new RemoteImageView(getContext());
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setOnClickListener(this);
                addView(view, new ViewGroup.LayoutParams(itemSize, itemSize));
            }
            if (i < itemCount) {
                String imgUrl = imageUrls.get(i);
                Object pre = view.getTag(R.id.kl);
                if (imgUrl == null) {
                    view.setTag(R.id.kl, null);
                    view.setImageResource(R.drawable.kf);
                } else {
                    // The URL tag doubles as a cache key: an unchanged URL is not reloaded, and a
                    // null URL clears the tag so the next real URL always loads.
                    if (!imgUrl.equals(pre)) {
                        view.setTag(R.id.kl, imgUrl);
                        view.setImageUri(imgUrl);
                    }
                }

                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (singleImage) {
            measureSingle(widthMeasureSpec, heightMeasureSpec);
        } else {
            measureGrid(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureGrid(int widthMeasureSpec, int heightMeasureSpec) {
        final int w, h;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            }
        }
        // Height counts only occupied rows: with 3 columns, itemSize 100, spacing 10 and 5 URLs,
        // width is 3×100 + 2×10 = 320 and height is ceil(5/3) = 2 rows, 2×100 + 10 = 210. With no
        // URLs, height is 0 because the negative spacing term is clamped.
        childCount = Math.min(rows * columns, itemCount);

        w = (columns * itemSize) + ((columns - 1) * spacing <= 0 ? 0 : ((columns - 1) * spacing));
        int spacingRow = (int) Math.ceil(1.0f * childCount / columns);
        h = (spacingRow * itemSize) + ((spacingRow - 1) * spacing <= 0 ? 0 : ((spacingRow - 1) * spacing));
        setMeasuredDimension(
                View.resolveSizeAndState(w, widthMeasureSpec, 0),
                View.resolveSizeAndState(h, heightMeasureSpec, 0));
    }

    /**
     * Sizes the view to the first visible child only; with none visible it asks for 0×0.
     */
    private void measureSingle(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        w = h = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));

            w = child.getMeasuredWidth();
            h = child.getMeasuredHeight();
            break;
        }
        setMeasuredDimension(
                View.resolveSizeAndState(w, widthMeasureSpec, 0),
                View.resolveSizeAndState(h, heightMeasureSpec, 0));
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (singleImage) {
            layoutSingle();
        } else {
            layoutGrid();
        }
    }

    /**
     * Cells are placed from the view's origin, one itemSize plus spacing apart, and a new row
     * starts whenever the column wraps to 0. When exactly four children exist they go two per row
     * as a 2×2 block, whatever the column count.
     */
    private void layoutGrid() {
        int row = 0, col, childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                col = childCount == 4 ? (i % 2) : (i % columns);
                if (i != 0 && col == 0) {
                    row++;
                }

                int l = col * (itemSize + spacing);
                int t = row * (itemSize + spacing);
                int r = l + itemSize;
                int b = t + itemSize;
                child.layout(l, t, r, b);
            }
        }
    }

    private void layoutSingle() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            break;
        }
    }

    /**
     * The overlay is drawn after the children so it covers the last cell, and only when there are
     * more URLs than cells and every cell exists as a child. The first baseline lands at top + (H
     * − 1.5s)/2 + s/2 and the second 1.5s lower; for a 300 px cell and text size 40 that gives top
     * + 140 and top + 200. With a 3×3 grid and 12 URLs, the second line's count is 12 − 9 = 3.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        int maxSize = rows * columns;
        if (showMoreEnabled && itemCount > maxSize && childCount == maxSize) {
            View child = getChildAt(childCount - 1);
            // Paint and rectangle are created once and reused on later draws.
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.j3));
            }
            if (overlayRect == null) {
                overlayRect = new RectF();
            }
            paint.setColor(0x7a000000);
            paint.setStyle(Paint.Style.FILL);
            overlayRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawRect(overlayRect, paint);

            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.STROKE);
            float startX = child.getLeft() + overlayRect.width() / 2.0f;
            float startY = child.getTop() + ((overlayRect.height() - paint.getTextSize() * 2.0f + paint.getTextSize() / 2.0f) / 2.0f) + (paint.getTextSize() - paint.getTextSize() / 2.0f);
            canvas.drawText("查看更多", startX, startY, paint);
            startY = startY + paint.getTextSize() + paint.getTextSize() / 2.0f;
            canvas.drawText(String.format(Locale.CHINESE, "%d张照片", (imageUrls.size() - 9)), startX, startY, paint);

        }
    }

    /**
     * The tag gives the URL and indexOf finds its first position, so duplicate URLs report the
     * first one's index. showMore is set when that position is the last grid cell. Without a
     * listener, the context must be an Activity for the preview cast.
     */
    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag(R.id.kl);

        if (itemClickListener != null) {
            int index = imageUrls.indexOf(tag);
            int maxSize = rows * columns;

            itemClickListener.onItemClick(index, imageUrls,
                    showMoreEnabled && (index == maxSize - 1));
        } else {
            PhotoPreviewActivity.startPreview((Activity) getContext(),
                    imageUrls, imageUrls.indexOf(tag));
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, ArrayList<String> images, boolean showMore);
    }
}
