/*
 * Turns text into QR or CODE_128 bitmaps and reads codes back from image files, all through zxing.
 * encode is the shared path: it asks MultiFormatWriter for a bit matrix and paints each module
 * black or white into an ARGB_8888 bitmap. The two sync methods set that bitmap on an ImageView on
 * the calling thread. createQrCodeAsync runs encode on a new thread, stamps an optional logo and
 * posts the result back through a main-looper Handler. decodeFromPath samples the file down so
 * that each side is at most MAX_DECODE_SIDE before reading it.
 */
package com.evrodor.module.base.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes and bar codes drawn into bitmaps (zxing), and codes read back from a picture file.
 */
public class BarcodeUtils {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Upper bound in pixels on each side of the picture that decodeFromPath hands to the reader.
     * Larger files are sampled down by powers of two.
     */
    private static final int MAX_DECODE_SIDE = 1024;

    public static void createQrCode(String content, int width, int height, ImageView imageView) {
        // Runs on the caller's thread. A null bitmap from encode, caused by empty content, a
        // non-positive size or a writer error, leaves the view untouched.
        Bitmap bitmap = encode(content, BarcodeFormat.QR_CODE, width, height);
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void createBarcode(String content, int width, int height, ImageView imageView) {
        // Same as createQrCode but in CODE_128, which encode draws with no margin.
        Bitmap bitmap = encode(content, BarcodeFormat.CODE_128, width, height);
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Draws the QR code off the main thread, with logo (if any) in its middle, and hands the
     * bitmap (null when it could not be made) to the callback on the main thread.
     */
    public static void createQrCodeAsync(final String content, final int width, final int height, final Bitmap logo, final BitmapCallback callback) {
        // Created before the thread starts, so the result is always posted to the main looper
        // whichever thread calls this.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = encode(content, BarcodeFormat.QR_CODE, width, height);
                if (bitmap != null && logo != null) {
                    Canvas canvas = new Canvas(bitmap);
                    // The logo takes a centred square one fifth of the shorter side. For example,
                    // a 500x400 bitmap gives side 80, left (500-80)/2 = 210 and top (400-80)/2 =
                    // 160.
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 5;
                    int left = (bitmap.getWidth() - side) / 2;
                    int top = (bitmap.getHeight() - side) / 2;
                    // A null source Rect draws the whole logo, scaled into that square over the
                    // code.
                    canvas.drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check happens on the main thread, and the callback still runs,
                        // with null, when encoding failed.
                        if (callback != null) {
                            callback.onBitmapLoaded(result);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * @return the code read from the picture at path, or null when there is none
     */
    public static Result decodeFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels, so the sample size can
        // be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles until both sides fit. For example, 3000x2000 gives 4, since 3000/2 = 1500 is
        // still too wide and 3000/4 = 750 fits. An unreadable file ends the loop at once, and the
        // second decode then yields null.
        while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file is missing or not an image, so the method reports no code.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The pixels are copied into an int array so the bitmap can be recycled right away; the
        // reader then works on the array alone.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search the picture more thoroughly, and text is read as
        // UTF-8, the same character set encode writes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        // Rejects input the writer cannot draw before calling it, so callers get null for all such
        // cases.
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // QR codes get a margin of 1 and bar codes none.
        hints.put(EncodeHintType.MARGIN, format == BarcodeFormat.QR_CODE ? 1 : 0);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix can differ from the requested size, so the bitmap takes the matrix's own
        // dimensions.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: pixel (x, y) is stored at y * w + x, so (3, 2) in a 10-wide
                // image lands at 23.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
