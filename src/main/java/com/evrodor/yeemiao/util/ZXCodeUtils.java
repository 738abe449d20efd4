/*
 * All drawing funnels through the private encode. It asks zxing's MultiFormatWriter for a
 * BitMatrix and copies it into an ARGB bitmap, black for set modules and white otherwise.
 * createQRCodeBitmap and createBarCodeBitmap only choose the format and hints. The other methods
 * put one of those bitmaps into an ImageView, or through IoUtils into a cache file reported to a
 * CodeListener. Encoding failures come back as null.
 */
package com.evrodor.yeemiao.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.evrodor.module.base.YeemiaoApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes and bar codes (zxing) drawn into bitmaps, image views and files.
 */
public class ZXCodeUtils {

    /**
     * The result of createQRCode: the image file, or why it could not be made.
     */
    public interface CodeListener {
        void onSuccess(String filePath);

        void onError(String message);
    }

    /**
     * The QR code of content, the logo (when given) drawn over its middle at a fifth of its size;
     * null when content is empty or cannot be encoded.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A logo hides the middle of the code, so level H is used to let scanners rebuild the
        // covered modules. Without a logo, M keeps the pattern less dense.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        // A quiet zone of one module instead of zxing's default four lets the code fill more of
        // the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap bitmap = encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        if (bitmap != null && logo != null) {
            // The logo is a fifth of each side. For example, 500×500 gives a 100×100 logo at (200,
            // 200), covering 4% of the area.
            int logoWidth = width / 5;
            int logoHeight = height / 5;
            // Drawing works because encode's Bitmap.createBitmap(width, height, config) result is
            // mutable. The logo becomes part of the returned image.
            Canvas canvas = new Canvas(bitmap);
            Bitmap scaled = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);
            canvas.drawBitmap(scaled, (width - logoWidth) / 2f, (height - logoHeight) / 2f, null);
        }
        return bitmap;
    }

    public static Bitmap createBarCodeBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // With no margin the bars reach the bitmap edges.
        hints.put(EncodeHintType.MARGIN, 0);
        return encode(content, BarcodeFormat.CODE_128, width, height, hints);
    }

    /**
     * Makes the QR code image file in the cache folder and tells the listener its path.
     */
    public static void createQRCode(String content, int width, int height, Bitmap logo, CodeListener listener) {
        Bitmap bitmap = createQRCodeBitmap(content, width, height, logo);
        if (bitmap == null) {
            listener.onError("二维码生成失败");
            return;
        }
        // The name comes from the content's hash, so repeating the same content overwrites one
        // file instead of adding files.
        File file = new File(YeemiaoApp.getInstance().getCacheDir(), "qrcode_" + Integer.toHexString(String.valueOf(content).hashCode()) + ".jpg");
        if (IoUtils.writeToFile(bitmap, file.getAbsolutePath())) {
            listener.onSuccess(file.getAbsolutePath());
        } else {
            listener.onError("二维码保存失败");
        }
    }

    public static void createQRCodeInto(Activity activity, String content, int width, int height, ImageView view) {
        Bitmap bitmap = createQRCodeBitmap(content, width, height, null);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public static void createBarCodeInto(Activity activity, String content, int width, int height, ImageView view) {
        Bitmap bitmap = createBarCodeBitmap(content, width, height);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        // Empty content or a non-positive size returns null without calling zxing.
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            // Row-major order: pixel (x, y) sits at y*width+x, which is the layout setPixels
            // expects with stride width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
