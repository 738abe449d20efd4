package com.evrodor.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Shrinks bitmaps for storage or upload: it lowers JPEG quality in steps of 5 until the output
 * fits a size limit, decodes files at a reduced sample size found from their bounds, and converts
 * between bitmaps and Base64 text, where decoding expects a prefix ending in a comma before the
 * data.
 */
public class BitmapUtils {

    public static byte[] compressToLimit(Bitmap bitmap, int maxSizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        do {
            // Sizes are whole kilobytes by integer division, so a 100 KB limit accepts up to
            // 102399 bytes; quality goes 80, 75, and so on down to 10, and the last output is
            // returned even if still too large.
            if ((out.toByteArray().length / 1024) <= maxSizeKb) {
                break;
            }
            quality -= 5;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } while (quality > 10);
        return out.toByteArray();
    }

    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight, Bitmap.Config prefer) {
        synchronized (BitmapUtils.class) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds into options; the real decode follows
            // with the sample size computed from them. The class lock lets only one decode run at
            // a time.
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            if (prefer != null) {
                // 指定解码使用的像素格式
                options.inPreferredConfig = prefer;
            }
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            if (width > height) {
                // Example: 4000x3000 to 800x600 gives round(3000 / 600) = 5; 12,000,000 / 25 =
                // 480,000 pixels is within the cap of 960,000, so 5 is kept. Otherwise the loop
                // raises the factor until the pixel count is at most twice the requested area.
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeBase64(String input) {
        try {
            // Takes the text after the first comma; input without a comma throws inside the try
            // and yields null, as do bytes that cannot be decoded.
            byte[] bytes = Base64.decode(input.split(",")[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String encodeBitmap(Bitmap bitmap) {
        return encodeBase64Limited(bitmap, 600);
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    public static String encodeBase64Limited(Bitmap bitmap, int targetKb) {
        String base64Image = null;
        ByteArrayOutputStream baos = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // 超出大小时从80开始逐步降低质量
                int quality = 80;
                // Starts from a quality-100 encoding; when that is over targetKb, the retries go
                // 75, 70 and so on, and stop after quality 10 whatever the size.
                while ((baos.toByteArray().length / 1024) > targetKb) {
                    quality -= 5;
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    if (quality <= 10) {
                        break;
                    }
                }
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                base64Image = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64Image;
    }
}
