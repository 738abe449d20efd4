/*
 * getSmallBitmap decodes in two passes: the first reads only the dimensions, which pick a sample
 * size, and the second decodes the pixels subsampled by it. saveFile writes a bitmap as JPEG at
 * quality 80, creating the folder first when given a path.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales pictures down before they are sent and writes them as jpg files.
 */
public class ScaleBitmapUtil {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /** decodes the picture at filePath, sampled down to about 480 x 800 */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller rounded ratio keeps both sides near the target. For 3264 x 2448, the
            // height ratio is 4 (4.08) and the width ratio is 5 (5.1), so the sample size is 4,
            // giving about 816 x 612.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /** writes the bitmap as jpg file fileName in the folder path */
    public static void saveFile(Bitmap bitmap, String fileName, String path) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            // If the folder cannot be created, opening the stream below throws the IOException.
            dir.mkdirs();
        }
        saveFile(bitmap, new File(dir, fileName));
    }

    /** writes the bitmap as jpg into file */
    public static void saveFile(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } finally {
            // The stream is closed even when compress or flush fails.
            out.close();
        }
    }
}
