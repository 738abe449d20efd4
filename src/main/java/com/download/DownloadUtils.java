/*
 * Static helpers used across the download code: conversion between strings and UTF-8 bytes,
 * lenient number parsing that returns 0 on bad input, logging gated by one shared switch,
 * launching the system package installer for a file, and checking external storage state. Every
 * member is static, so the class holds no per-instance state. The only shared state is the two
 * public mutable fields read by the logging methods.
 */
package com.download;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evrodor.yeemiao.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DownloadUtils {

    /**
     * Read on every log call, so turning this off at run time silences all later messages from the
     * logging methods below.
     */
    public static boolean debugEnabled = true;
    /**
     * Looked up at call time, so reassigning it changes the tag of later log lines only.
     */
    public static String logTag = "dmp";

    private static final String utilsTag = "Utils";
    private static final String utf8Charset = "UTF-8";

    /**
     * A null message gives an empty array rather than an exception.
     */
    public static byte[] toUtf8Bytes(String message) {
        if(message == null) { return new byte[0]; }
        byte[] bytes = new byte[0];
        try {
            bytes = message.getBytes(utf8Charset);
        } catch (UnsupportedEncodingException e1) {
            try {
                ByteArrayOutputStream bOut = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bOut);
                out.writeUTF(message);
                byte[] temp = bOut.toByteArray();
                bOut.close();
                out.close();

                // writeUTF prefixes a 2-byte length, drop it
                bytes = new byte[temp.length - 2];
                System.arraycopy(temp, 2, bytes, 0, bytes.length);
            } catch (IOException e) {
                // writeUTF throws UTFDataFormatException, an IOException, when the encoded form
                // exceeds 65535 bytes, so such long messages end up here as an empty array.
                bytes = new byte[0];
            }
        }
        return bytes;
    }

    public static String bytesToString(byte[] bytes) {
        if(bytes == null) { return ""; }
        return DownloadUtils.bytesToStringRange(bytes, 0, bytes.length);
    }

    /**
     * Only an unsupported charset is caught, giving "". A start or length outside the array still
     * throws IndexOutOfBoundsException.
     */
    public static String bytesToStringRange(byte[] bytes, int start, int length) {
        String ret = "";
        if(bytes == null) {
            return ret;
        }
        try {
            ret = new String(bytes, start, length, utf8Charset);
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    public static int toInt(String text) {
        int value = 0;
        // TextUtils.isEmpty catches null and "", but a blank " " passes on, trims to "" and fails
        // parsing, still giving 0.
        if (TextUtils.isEmpty(text))
            return value;
        int radix = 10;
        try {
            // For example, " 42 " gives 42, while "3.5" or "3000000000" (beyond int range) both
            // fall to the catch and give 0.
            value = Integer.parseInt(text.trim(), radix);
        } catch (NumberFormatException exc) {
        }
        return value;
    }

    public static float toFloat(String text) {
        float value = 0;
        if (text == null)
            return value;
        try {
            // An empty string throws NumberFormatException here and yields 0. Float.parseFloat
            // also accepts forms such as "1e3" (1000.0) or "NaN".
            value = Float.parseFloat(text.trim());
        } catch (NumberFormatException exc) {
        }
        return value;
    }

    public static long toLong(String text) {
        long value = 0;
        if (text == null)
            return value;
        try {
            // "12L" or a value beyond long range is rejected and returns 0.
            value = Long.parseLong(text.trim());
        } catch (NumberFormatException exc) {
        }
        return value;
    }

    public static void logVerbose(String message) {
        if (DownloadUtils.debugEnabled) {
            Log.v(DownloadUtils.logTag, message);
        }
    }

    public static void logVerbose(String message, Throwable e) {
        if (DownloadUtils.debugEnabled) {
            Log.v(DownloadUtils.logTag, message, e);
        }
    }
    
    public static void logDebug(String message) {
        if (DownloadUtils.debugEnabled) {
            Log.d(DownloadUtils.logTag, message);
        }
    }
    
    public static void logDebug(String message, Throwable e) {
        if (DownloadUtils.debugEnabled) {
            Log.d(DownloadUtils.logTag, message, e);
        }
    }

    public static void logInfo(String message) {
        if (DownloadUtils.debugEnabled) {
            Log.i(DownloadUtils.logTag, message);
        }
    }

    public static void logInfo(String message, Throwable e) {
        if (DownloadUtils.debugEnabled) {
            Log.i(DownloadUtils.logTag, message, e);
        }
    }

    public static void logWarn(String message) {
        if (DownloadUtils.debugEnabled) {
            Log.w(DownloadUtils.logTag, message);
        }
    }

    public static void logWarn(String message, Throwable e) {
        if (DownloadUtils.debugEnabled) {
            Log.w(DownloadUtils.logTag, message, e);
        }
    }

    public static void logError(String message) {
        if (DownloadUtils.debugEnabled) {
            Log.e(DownloadUtils.logTag, message);
        }
    }

    public static void logError(String message, Throwable e) {
        if (DownloadUtils.debugEnabled) {
            Log.e(DownloadUtils.logTag, message, e);
        }
    }

    public static void installApk(Context context, File file) {
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.evrodor.yeemiao.fileprovider", file);
                // Lets the installer read the content URI without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            // Needed because the given context may not be an Activity, and starting an activity
            // from such a context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            ((ContextWrapper) context).startActivity(intent);
        } else {
            Toast.makeText(context, R.string.install_fail_file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isSdCardMounted() {
        // Only a fully mounted, writable state counts; a read-only mount or a missing card returns
        // false.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
        if (sdCardExist) {
            return true;
        } else {
            return false;
        }
    }
}
