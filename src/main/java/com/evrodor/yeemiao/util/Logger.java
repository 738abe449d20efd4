/*
 * Wraps android.util.Log with a default tag, tag-based overloads and class-based overloads that
 * use the class's simple name as the tag. Only the two string-based debug methods split long
 * messages into chunks of 500 characters, logging each chunk as a separate line. All other methods
 * pass the message through whole.
 */
package com.evrodor.yeemiao.util;

import android.util.Log;

public class Logger {

	/**
	 * The chunk length used by divideMsg for debug output.
	 */
	private static final int LOG_MAX_SIZE = 500;

	private static final String TAG = "Yeemiao";

	/**
	 * 调试或正式输出Info级别
	 */
	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * 调试或正式输出Info级别
	 */
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * 调试打印Debug级别
	 */
	public static void d(String msg) {
		String[] msgs = divideMsg(msg);
		for (String s : msgs) {
			Log.d(TAG, s);
		}
	}

	/**
	 * Splits msg into ceil(length / 500) pieces. For example, 1200 characters gives 2 full chunks,
	 * with left 200 adding a third chunk of 200. Exactly 1000 gives two chunks, and 500 or fewer
	 * gives one. A null msg throws NullPointerException at msg.length().
	 */
	private static String[] divideMsg(String msg) {
		String[] ss;
		if (msg.length() > LOG_MAX_SIZE) {
			int size = msg.length() / LOG_MAX_SIZE;
			int left = msg.length() % LOG_MAX_SIZE;
			if (left > 0) {
				size++;
			}
			int j = size;

			ss = new String[j];
			for (int i = 0; i < size - 1; i++) {
				ss[i] = msg.substring(i * LOG_MAX_SIZE, (i + 1) * LOG_MAX_SIZE);
			}
			// The last chunk runs to the end of the string, so it holds the remainder, or a full
			// 500 characters when the length divides evenly.
			ss[size - 1] = msg.substring((size - 1) * LOG_MAX_SIZE);
		} else {
			ss = new String[] { msg };
		}
		return ss;
	}

	/**
	 * 调试打印Debug级别
	 */
	public static void d(String tag, String msg) {
		String[] msgs = divideMsg(msg);
		for (String s : msgs) {
			Log.d(tag, s);
		}
	}

	/**
	 * 调试或正式输出Error级别
	 */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * 调试或正式输出Error级别
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	/**
	 * Unlike d(String) and d(String, String), this logs the message in one call without splitting
	 * it.
	 */
	public static void d(Class<?> cls, String msg) {
		Log.d(makeLogTag(cls), msg);
	}

	public static void e(Class<?> cls, String msg) {
		Log.e(makeLogTag(cls), msg);
	}

	public static void i(Class<?> cls, String msg) {
		Log.i(makeLogTag(cls), msg);
	}

	public static void v(Class<?> cls, String msg) {
		Log.v(makeLogTag(cls), msg);
	}

	public static void w(Class<?> cls, String msg) {
		Log.w(makeLogTag(cls), msg);
	}

}
