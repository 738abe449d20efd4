/*
 * Both writers create missing parent folders and open the path with FileOutputStream, which
 * replaces any existing content. On failure they print the stack trace and return false instead of
 * throwing.
 */
package com.evrodor.yeemiao.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes files; false when the file could not be written.
 */
public class IoUtils {

    public static boolean writeToFile(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; a folder that could not be made shows up as the
            // open failing, so the method returns false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A failing close also gives false, since try-with-resources reports it through the
            // same catch.
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The bitmap as a JPEG file.
     */
    public static boolean writeToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes at quality 100; the result is compress's own answer, so an encoder failure
            // also gives false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
