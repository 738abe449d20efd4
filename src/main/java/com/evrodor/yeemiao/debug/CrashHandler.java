/*
 * Records uncaught exceptions to disk. init saves the current default handler and installs the
 * single CrashHandler instance as the new default. On a crash, the stack trace is written as UTF-8
 * to a timestamped file in the "crash_log" cache path and printed to standard error. The exception
 * is then handed to the saved previous handler.
 */
package com.evrodor.yeemiao.debug;

import com.evrodor.yeemiao.util.IoUtils;
import com.evrodor.yeemiao.util.StorageUtils;
import com.evrodor.yeemiao.util.TimeUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * 异常捕获器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 处理单例对象
     */
    private static CrashHandler crashHandler = null;

    /**
     * 未捕获异常处理程序
     */
    private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;

    public static void init() {

        //将当前对象设置为未捕捉异常的句柄.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        onCaughtException(thread, ex);

    }

    private void onCaughtException(Thread thread, Throwable ex) {

        // Names have one-second precision, so two crashes in the same second get the same file
        // name.
        String fileName = TimeUtils.format(new Date(),"yyyy年MM月dd日_HH时mm分ss秒") + "_crash.log";
        File outFile = new File(StorageUtils.getDiskCachePath("crash_log"), fileName);

        // mkdirs also runs when a plain file occupies the folder path.
        if (!outFile.getParentFile().exists() || outFile.getParentFile().isFile()) {
            outFile.getParentFile().mkdirs();
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        try {
            IoUtils.writeToFile(outFile.getAbsolutePath(), sw.toString().getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ex.printStackTrace();

        // Called last, so the log is already written if the previous handler ends the process.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, ex);
        }

    }
}
