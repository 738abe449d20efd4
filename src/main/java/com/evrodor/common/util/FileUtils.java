/*
 * Formats byte counts for display, writes bitmaps to new JPEG files and copies data between files
 * and streams. copyFile opens both files and passes the streams to copyStream. copyStream uses a
 * channel transfer when both sides are file streams and an 8 KiB buffered loop otherwise. copyFile
 * and saveBitmap print and swallow their errors instead of throwing them.
 */
package com.evrodor.common.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileUtils {


    /**
     * 格式化文件的大小信息
     *
     * @param fileSize 文件大小（单位：字节）
     * @return 返回格式化后的文件大小
     */
    public static String formatSize(long fileSize) {
        if (fileSize <= 0) {
            return "0";
        }
        String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // The unit index is the whole part of log base 1024 of the size. For example, 1536 bytes
        // gives index 1, and 1536 / 1024 = 1.5 is shown as "1.5 kB"; zero or negative sizes return
        // the bare string "0".
        int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(fileSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * 写到文件
     *
     * @param result 要写入的图片
     * @param f      目标文件
     */

    public static boolean saveBitmap(Bitmap result, File f) {
        try {
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            // Writes only into a file this call creates itself. A file that already exists returns
            // false and is left untouched; output is JPEG at quality 90.
            if (!f.exists()) {
                if (!f.createNewFile()) {
                    return false;
                }

                try (FileOutputStream out = new FileOutputStream(f)) {
                    result.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 拷贝文件
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     */
    public static void copyFile(File oldFile, File newFile) {
        // The nested try blocks close the output before the input. An IOException, including a
        // missing source file, is only printed, so callers get no failure signal.
        try (InputStream fosfrom = new FileInputStream(oldFile)) {
            try (OutputStream fosto = new FileOutputStream(newFile)) {
                copyStream(fosfrom, fosto);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拷贝流
     *
     * @param in  输入流
     * @param out 输出流
     */
    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // The channel path needs both concrete file stream types; any other pairing, such as a
        // content stream, falls back to the byte loop.
        if (in instanceof FileInputStream && out instanceof FileOutputStream) {
            copyStreamByChannel((FileInputStream) in, (FileOutputStream) out);
        } else {
            copyStreamBuffered(in, out);
        }
    }

    public static void copyStreamByChannel(@NonNull FileInputStream in, @NonNull FileOutputStream out)
            throws IOException {
        try (FileChannel fcin = in.getChannel()) {
            try (FileChannel fcout = out.getChannel()) {
                // Transfers from position 0 over the whole channel size, so the copy starts at the
                // beginning of the source file whatever the stream's current position is. Both
                // channels are closed on exit.
                fcin.transferTo(0, fcin.size(), fcout);
            }
        }
    }

    public static void copyStreamBuffered(InputStream in, OutputStream out)
            throws IOException {
        // Neither stream is flushed or closed here; the caller owns both and must close them.
        byte[] buffer = new byte[8 * 1024];
        while (true) {
            int count = in.read(buffer);
            if (count == -1) {
                break;
            }
            out.write(buffer, 0, count);
        }
    }

}
