/*
 * Draws a row of star bitmaps in full, half or empty form for a float rating. When clickAble is
 * set, touches set a whole-number rating, which is reported to an OnRatingChangedListener. init
 * reads the bitmaps, star size, spacing, range and star count from attributes. onDraw scales the
 * bitmaps to the star size once, then picks a bitmap for each star position by comparing it with
 * mRating.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrodor.yeemiao.R;

public class StarRatingBar extends View {

    /**
     * onDraw replaces all three with scaled copies, and scaleBitmap recycles the bitmaps it
     * replaces.
     */
    private Bitmap mBitmapHalf, mBitmapFull, mBitmapEmpty;

    private float minNum;
    private float maxNum;
    private int numStars;//总共多少个星级
    private float mRating = 0;//多个星
    /**
     * Horizontal gap added after each star when placing the next one.
     */
    private float starDivider;
    private float starWidth;
    private float starHeight;

    private Paint mPaint;

    private boolean clickAble = false;

    public StarRatingBar(Context context) {
        super(context);
        init(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StarRatingBar(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public float getRating() {
        return mRating;
    }

    /**
     * Stores the value as given, with no clamping, and posts the redraw through the view's message
     * queue.
     */
    public void setRating(float rating) {
        this.mRating = rating;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });

    }

    /**
     * Each bitmap falls back to a bundled drawable. The star size defaults to the empty bitmap's
     * own size, so no scaling happens unless a size is set. The range defaults to 0 to 5 with 5
     * stars, and touch input is off by default.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.StarRatingBar);
        int backResId = typeArray.getResourceId(0, R.drawable.icon_star_bad);
        mBitmapEmpty = BitmapFactory.decodeResource(getResources(), backResId);
        int rating50ResId = typeArray.getResourceId(1, R.drawable.icon_star_half);
        mBitmapHalf = BitmapFactory.decodeResource(getResources(), rating50ResId);
        int rating100ResId = typeArray.getResourceId(2, R.drawable.icon_star_good);
        mBitmapFull = BitmapFactory.decodeResource(getResources(), rating100ResId);

        starWidth = typeArray.getDimension(7, mBitmapEmpty.getWidth());
        starHeight = typeArray.getDimension(8, mBitmapEmpty.getHeight());
        starDivider = typeArray.getDimension(6, 0);
        mPaint = new Paint();

        minNum = typeArray.getFloat(3, 0f);
        maxNum = typeArray.getFloat(4, 5f);
        numStars = typeArray.getInt(5, 5);
        clickAble = typeArray.getBoolean(10, false);
        typeArray.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets onDraw run for this plain View.
        setWillNotDraw(false);
    }


    private boolean canRedraw = false;

    /**
     * Without clickAble, the event goes to the default View handling. With it, every event is
     * consumed. ACTION_MOVE and ACTION_UP both set the rating from the x position, so dragging
     * updates it continuously, and the listener hears each update.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        if (clickAble) {
            ret = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    canRedraw = true;

                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float offset = event.getX();

                    // Each star owns an equal integer share of the view's width, whatever
                    // starWidth and starDivider are.
                    int starWith = (getWidth() / numStars);
                    // Any touch inside the first share, or left of the view, gives a rating of 1,
                    // so touches never set 0.
                    if (offset < starWith) {
                        mRating = 1;
                    } else {
                        // For example, with a 500 px width and 5 stars, each share is 100. A touch
                        // at 150 gives 1 whole share, and the remainder of 50 is over 0.3, so the
                        // rating becomes 2. The result is capped at numStars.
                        mRating = (int) (offset / starWith);
                        float t = offset % starWith;
                        if (t > 0.3) {
                            mRating += 1;
                        }
                    }

                    if (mRating > numStars) {
                        mRating = numStars;
                    }

                    invalidate();
                    if (listener != null) {
                        listener.onChanged(this, mRating);
                    }
                    canRedraw = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    canRedraw = false;
                    break;
                default:
                    break;
            }

        } else {
            ret = super.onTouchEvent(event);
        }


        return ret;
    }

    /**
     * Scaling happens only when both the width and the height differ from the wanted size.
     * Afterwards the empty bitmap matches, so later draws skip it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapEmpty.getWidth() != starWidth && starHeight != mBitmapEmpty.getHeight()) {
            mBitmapEmpty = scaleBitmap(mBitmapEmpty, (int) starWidth, (int) starHeight);
            mBitmapHalf = scaleBitmap(mBitmapHalf, (int) starWidth, (int) starHeight);
            mBitmapFull = scaleBitmap(mBitmapFull, (int) starWidth, (int) starHeight);
        }
        // The step is numStars / maxNum, which is 1 with the defaults, so i runs 0, 1, ..., 5.
        // Position i is full when mRating >= i, half when mRating lies strictly between i - 1 and
        // i, and empty otherwise. It is drawn at x = (i - 1) * (starWidth + starDivider). A rating
        // of 2.5 gives full stars at 1 and 2, a half star at 3 and empty stars at 4 and 5.
        for (float i = minNum; i <= maxNum; i = i + numStars / maxNum) {
            if (mRating >= i) {
                canvas.drawBitmap(mBitmapFull, (i - 1) * (starWidth + starDivider), 0, mPaint);
            } else if ((mRating > (i - 1)) && mRating < i) {
                canvas.drawBitmap(mBitmapHalf, (i - 1) * (starWidth + starDivider), 0, mPaint);
            } else {
                canvas.drawBitmap(mBitmapEmpty, (i - 1) * (starWidth + starDivider), 0, mPaint);
            }
        }
    }

    /**
     * Returns a copy scaled by newWidth / width and newHeight / height. When a copy is made, the
     * original is recycled, so callers must use only the returned bitmap. If sx is exactly 1 or
     * not positive, or createBitmap throws, the original comes back unchanged; a null input
     * returns null.
     */
    public Bitmap scaleBitmap(Bitmap bitmapOrg, int newWidth, int newHeight) {
        if (bitmapOrg == null) {
            return null;
        }
        Matrix m = new Matrix();
        int bitmapWidth = bitmapOrg.getWidth();
        int bitmapHeight = bitmapOrg.getHeight();
        float sx = (float) newWidth / bitmapWidth;
        float sy = (float) newHeight / bitmapHeight;
        Bitmap resizedBitmap = null;
        if (sx != 1.0f && sx > 0.0f) {
            m.postScale(sx, sy);
            try {
                resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapWidth, bitmapHeight, m, true);
            } catch (OutOfMemoryError ex) {
            } catch (Exception ex) {
            }
        }

        Bitmap ret;
        if (null != resizedBitmap) {
            // The equals check keeps the bitmap being returned from being recycled.
            if (null != bitmapOrg && !bitmapOrg.isRecycled() && !bitmapOrg.equals(resizedBitmap)) {
                bitmapOrg.recycle();
            }
            ret = resizedBitmap;
        } else {
            ret = bitmapOrg;
        }
        return ret;
    }


    /**
     * Takes effect from the next touch event.
     */
    public void setClickAble(boolean clickAble) {
        this.clickAble = clickAble;
    }


    /**
     * Called after each ACTION_MOVE or ACTION_UP on a clickable bar, with the new whole-number
     * rating.
     */
    public interface OnRatingChangedListener {
        void onChanged(StarRatingBar starRatingBar, float rating);
    }

    private OnRatingChangedListener listener;

    public void setRatingChangedListener(OnRatingChangedListener listener) {
        this.listener = listener;
    }
}
