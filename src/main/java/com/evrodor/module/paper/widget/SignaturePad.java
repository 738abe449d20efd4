/*
 * Collects finger strokes on a view: each stroke is built in a Path while the finger moves and is
 * drawn into an off-screen bitmap when the finger lifts. onDraw paints that bitmap and then the
 * stroke still in progress. The empty flag goes through setEmpty, which also tells the listener
 * onBlank or onSigned. A saved signature can be loaded back, and the result is exported on a white
 * background.
 */
package com.evrodor.module.paper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pad of the informed-consent signature screen: the finger's strokes are drawn as lines into
 * a bitmap the size of the view; the listener hears when a stroke starts, when one ends (signed),
 * when the pad is cleared, and that it is blank (at first and after clearing).
 */
public class SignaturePad extends View {

    /**
     * Callbacks fire in a fixed order: onStartSigning on each finger down, onSigned after each
     * finished stroke or loaded signature, and onClear followed by onBlank on clear.
     */
    public interface OnSignedListener {
        void onStartSigning();

        void onSigned();

        void onClear();

        void onBlank();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds only the stroke in progress; it is reset on finger down and again once the stroke is
     * copied into the bitmap.
     */
    private final Path path = new Path();
    private OnSignedListener listener;
    /**
     * Created lazily by ensureBitmap at the view's size, so it stays null until the first touch or
     * loaded signature; the canvas always draws into it.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean empty = true;
    /**
     * Last touch point, used as the control point of the next curve segment.
     */
    private float lastX;
    private float lastY;

    public SignaturePad(Context context) {
        this(context, null);
    }

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 6 dp wide whatever the screen, for example 18 px at density 3.0.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnSignedListener(OnSignedListener listener) {
        this.listener = listener;
        // Told at once if the pad is still blank, so a listener set late still learns the current
        // state.
        if (listener != null && empty) {
            listener.onBlank();
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    /** The signature on a white background, the size of the pad. */
    public Bitmap getSignatureBitmap() {
        // Math.max(1, ...) keeps createBitmap from getting a zero size before layout, which
        // Android rejects; in that case the result is a 1×1 white bitmap.
        Bitmap out = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        c.drawColor(Color.WHITE);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        return out;
    }

    /** Shows a signature made before; the pad is then not empty. */
    public void setSignatureBitmap(final Bitmap signature) {
        // Before layout there is no size to scale to, so the call is retried once after the next
        // layout pass; if the size is still zero then, the signature is dropped.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        setSignatureBitmap(signature);
                    }
                }
            });
            return;
        }
        ensureBitmap();
        // Anything already on the pad is wiped so the loaded signature replaces it rather than
        // overlaying it.
        bitmap.eraseColor(Color.TRANSPARENT);
        // Stretched to the pad's exact width and height, so a signature saved from a pad of
        // another shape is distorted rather than letterboxed.
        canvas.drawBitmap(Bitmap.createScaledBitmap(signature, getWidth(), getHeight(), true), 0, 0, null);
        setEmpty(false);
        invalidate();
    }

    public void clear() {
        // Also drops a stroke in progress, so onDraw paints nothing on the next frame.
        path.reset();
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        // onClear is sent before setEmpty sends onBlank, so listeners always see clear and then
        // blank.
        if (listener != null) {
            listener.onClear();
        }
        setEmpty(true);
        invalidate();
    }

    private void setEmpty(boolean empty) {
        this.empty = empty;
        if (listener == null) {
            return;
        }
        if (empty) {
            listener.onBlank();
        } else {
            listener.onSigned();
        }
    }

    private void ensureBitmap() {
        // Rebuilt whenever the view's size no longer matches; the old strokes are copied at the
        // top-left corner without scaling, so they are cropped when the view shrinks.
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            Bitmap old = bitmap;
            bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            if (old != null) {
                canvas.drawBitmap(old, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once signing has started,
                // so vertical strokes are not turned into scrolls.
                getParent().requestDisallowInterceptTouchEvent(true);
                ensureBitmap();
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onStartSigning();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the line by curving toward the midpoint, with the previous point as the
                // control point; from (10,10) to (20,30) the segment ends at (15,20).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Closes the curve at the exact lift point, because the last move only reached a
                // midpoint.
                path.lineTo(x, y);
                ensureBitmap();
                // The stroke reaches the bitmap only here; until the finger lifts it exists just
                // in path and is painted live by onDraw.
                canvas.drawPath(path, paint);
                path.reset();
                setEmpty(false);
                break;
            default:
                // Other actions are not consumed and do not trigger a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        // Drawn after the bitmap so the stroke in progress appears on top of the finished ones.
        c.drawPath(path, paint);
    }
}
