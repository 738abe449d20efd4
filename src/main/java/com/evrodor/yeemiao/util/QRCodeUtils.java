/*
 * Turns text into a QR code picture on disk: createQRImage gets the bitmap from ZXCodeUtils and
 * hands it to IoUtils to write. encode is the same call under another name.
 */
package com.evrodor.yeemiao.util;

import android.graphics.Bitmap;

/**
 * A QR code image written to a file (ZXCodeUtils draws it).
 */
public class QRCodeUtils {

    /**
     * Writes the QR code of content, with the logo in its middle when one is given, as a JPEG to
     * path; false when it could not be made or written.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String path) {
        Bitmap bitmap = ZXCodeUtils.createQRCodeBitmap(content, width, height, logo);
        // A null bitmap short-circuits the expression, so nothing is written when encoding fails.
        return bitmap != null && IoUtils.writeToFile(bitmap, path);
    }

    public static boolean encode(String content, int width, int height, Bitmap logo, String path) {
        return createQRImage(content, width, height, logo, path);
    }
}
