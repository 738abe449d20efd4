// Stand-in for Lyft Scissors' com.lyft.android.scissors.CropView (not on Maven Central): an
// ImageView with a centred viewport of the given aspect ratio. extensions().load(path) decodes the
// image file; extensions().crop()...into(file) writes the part of the image under the viewport
// (the image fitted to cover the viewport, centred; pan and zoom gestures are not handled).
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint viewportPaint = new Paint();
    private Bitmap bitmap;
    private float viewportRatio;
    private Extensions extensions;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewportPaint.setColor(0xC8000000);
    }

    public float getImageRatio() {
        return bitmap != null ? (float) bitmap.getWidth() / (float) bitmap.getHeight() : 0f;
    }

    public float getViewportRatio() {
        return viewportRatio;
    }

    /** Sets the viewport aspect ratio (width / height); 0 means the image's own ratio. */
    public void setViewportRatio(float ratio) {
        viewportRatio = ratio;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    private float effectiveRatio() {
        float ratio = Float.compare(viewportRatio, 0) == 0 ? getImageRatio() : viewportRatio;
        return ratio > 0 ? ratio : 1f;
    }

    public int getViewportWidth() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return 0;
        }
        float ratio = effectiveRatio();
        return (float) w / h > ratio ? Math.round(h * ratio) : w;
    }

    public int getViewportHeight() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return 0;
        }
        float ratio = effectiveRatio();
        return (float) w / h > ratio ? h : Math.round(w / ratio);
    }

    private Matrix coverMatrix(int viewportWidth, int viewportHeight, int left, int top) {
        Matrix matrix = new Matrix();
        float scale = Math.max((float) viewportWidth / bitmap.getWidth(), (float) viewportHeight / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(left + (viewportWidth - bitmap.getWidth() * scale) / 2f,
                top + (viewportHeight - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        int vw = getViewportWidth();
        int vh = getViewportHeight();
        int left = (getWidth() - vw) / 2;
        int top = (getHeight() - vh) / 2;
        canvas.drawBitmap(bitmap, coverMatrix(vw, vh, left, top), bitmapPaint);
        canvas.drawRect(0, 0, getWidth(), top, viewportPaint);
        canvas.drawRect(0, top + vh, getWidth(), getHeight(), viewportPaint);
        canvas.drawRect(0, top, left, top + vh, viewportPaint);
        canvas.drawRect(left + vw, top, getWidth(), top + vh, viewportPaint);
    }

    /** The part of the image under the viewport, or null when no image is set. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        int vw = getViewportWidth();
        int vh = getViewportHeight();
        if (vw <= 0 || vh <= 0) {
            float ratio = effectiveRatio();
            vw = bitmap.getWidth();
            vh = Math.round(vw / ratio);
            if (vh > bitmap.getHeight()) {
                vh = bitmap.getHeight();
                vw = Math.round(vh * ratio);
            }
        }
        Bitmap dst = Bitmap.createBitmap(vw, vh, Bitmap.Config.ARGB_8888);
        new Canvas(dst).drawBitmap(bitmap, coverMatrix(vw, vh, 0, 0), bitmapPaint);
        return dst;
    }

    public Extensions extensions() {
        if (extensions == null) {
            extensions = new Extensions(this);
        }
        return extensions;
    }

    public static class Extensions {
        private final CropView cropView;

        Extensions(CropView cropView) {
            this.cropView = cropView;
        }

        /** Loads the image from a file path, File or Bitmap. */
        public void load(Object model) {
            // Decodes the image at once on the calling thread with BitmapFactory, while Scissors
            // hands the model to an image-loading library such as Picasso, Glide or Universal
            // Image Loader; a Uri or any other model type gives a null image here, which clears
            // the view.
            Bitmap loaded = null;
            if (model instanceof Bitmap) {
                loaded = (Bitmap) model;
            } else if (model instanceof File) {
                loaded = BitmapFactory.decodeFile(((File) model).getAbsolutePath());
            } else if (model instanceof String) {
                loaded = BitmapFactory.decodeFile((String) model);
            }
            cropView.setImageBitmap(loaded);
        }

        public CropRequest crop() {
            return new CropRequest(cropView);
        }
    }

    public static class CropRequest {
        private final CropView cropView;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private int quality = 100;

        CropRequest(CropView cropView) {
            this.cropView = cropView;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        /** Crops and writes the result into file; nothing is written when no image is set. */
        public void into(File file) {
            // Crops and compresses the image on the calling thread and returns nothing, unlike
            // Scissors, whose into(File) does the work on a background executor and returns a
            // Future; here a failed write is only printed and the caller is never told.
            Bitmap cropped = cropView.crop();
            if (cropped == null) {
                return;
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                cropped.compress(format, quality, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
