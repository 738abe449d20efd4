/*
 * A View that paints starCount star bitmaps in a row and, when clickable, sets the rating from the
 * touch position. Each star is a square as tall as the measured height, and the leftover width is
 * split into equal gaps between stars. onDraw and onTouchEvent compute the same gap, so touch
 * positions line up with the drawn stars. Each star's bitmap is chosen by comparing rating with
 * that star's 1-based index. A touch sets a whole-number rating and notifies the registered
 * listener.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.yeemiao.R;

/**
 * 星级评分控件
 *
 */
public class StarRatingBar extends View {
    /**
     * May be fractional when set through setRating. Touch only produces whole numbers.
     */
    private float rating = 0.0f;
    /**
     * 星星总数
     */
    private int starCount;
    private Paint paint;
    private int fullStarRes;
    private int emptyStarRes;
    /**
     * 半星图片
     */
    private int halfStarRes;
    /**
     * 是否可点击
     */
    private boolean clickable = false;
    private OnRatingChangedListener ratingListener;

    public StarRatingBar(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public StarRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StarRatingBar(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        // The redraw is posted to the view's message queue rather than done right away.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Read by index from the view's styleable. Fallbacks are the app's own star drawables,
        // five stars, and not clickable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StarRatingBar);
        this.fullStarRes = a.getResourceId(2, R.drawable.ol);
        this.halfStarRes = a.getResourceId(4, R.drawable.op);
        this.emptyStarRes = a.getResourceId(3, R.drawable.on);
        this.paint = new Paint();
        this.starCount = a.getInt(5, 5);
        this.clickable = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the will-not-draw flag so the framework calls onDraw.
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float x = event.getX();

                    int height = getMeasuredHeight();
                    // Example: width 200, height 30 and 5 stars give (200 − 150) / 4 = 12 px gaps.
                    // Integer division drops any remainder.
                    int padding = (getMeasuredWidth() - height * starCount) / (starCount - 1);
                    float count = 0;
                    while (count < starCount) {
                        count += 1.0f;
                        // Star n ends at n·height + (n−1)·padding, and the first star whose end
                        // reaches x wins. Setting count to starCount ends the loop. Example with
                        // the numbers above: x = 50 passes star 1, which ends at 30, and stops at
                        // star 2, which ends at 72, so the rating is 2. An x past the last star
                        // leaves the rating unchanged.
                        if (x <= (int) (count * height) + (int) ((count - 1) * padding)) {
                            rating = count;
                            count = starCount;
                        }
                    }
                    invalidate();
                    if (ratingListener != null) {
                        ratingListener.onRatingChanged(this, rating);
                    }
                    break;
                default:
                    break;
            }
            // Consumes every event while clickable, so the view receives the rest of the gesture.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getMeasuredHeight();
        int padding = (getMeasuredWidth() - size * starCount) / (starCount - 1);
        // All three bitmaps are decoded and scaled to size×size on each draw.
        Bitmap fullBitmap = ImageUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), this.fullStarRes), size, size);
        Bitmap halfBitmap = ImageUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), this.halfStarRes), size, size);
        Bitmap emptyBitmap = ImageUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), this.emptyStarRes), size, size);
        int pos = 0;
        float count = 1;
        while (count <= starCount) {
            // Example with rating 2.5 and 5 stars: stars 1–2 satisfy rating >= count and draw
            // emptyBitmap, star 3 falls between 2 and 3 and draws halfBitmap, and stars 4–5 draw
            // fullBitmap. Each star sits at x = pos·(size + padding), y = 0.
            if (rating >= count) {
                canvas.drawBitmap(emptyBitmap,
                        pos * (size + padding),
                        0, paint);
            } else {
                if (rating > count - 1 && rating < count) {
                    canvas.drawBitmap(halfBitmap,
                            pos * (size + padding),
                            0, paint);
                } else {
                    canvas.drawBitmap(fullBitmap,
                            pos * (size + padding),
                            0, paint);
                }
            }
            pos++;
            count += 1.0f;
        }
    }

    public void setClickAble(boolean clickAble) {
        this.clickable = clickAble;
    }

    public void setRatingChangedListener(OnRatingChangedListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    public interface OnRatingChangedListener {
        void onRatingChanged(StarRatingBar ratingBar, float rating);
    }
}
