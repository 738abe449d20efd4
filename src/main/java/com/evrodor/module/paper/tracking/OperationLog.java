/*
 * Process-wide log of user actions, held as a lazily created singleton. record appends an object
 * with the action text and the current time formatted as yyyy-MM-dd HH:mm:ss, toJson wraps all
 * entries in brackets, and clear drops the buffer. For example, two records yield
 * [{"opt":"…","time":"…"},{…}].
 */
package com.evrodor.module.paper.tracking;

import com.evrodor.common.util.DateUtils2;

public class OperationLog {

    public static final String ACTION_SELECT_VACCINE = "选择疫苗";
    public static final String ACTION_READ_NEXT_PAGE = "已阅，下一页";
    public static final String ACTION_READ_NEXT_STEP = "已阅，下一步";
    public static final String ACTION_SUBMIT_SIGNATURE = "提交签名";
    public static final String ACTION_TAKE_PHOTO = "拍照";
    public static final String ACTION_FINISH = "完成";

    /**
     * Null after clear, in which case toJson returns "" rather than "[]"; record recreates it on
     * demand.
     */
    private StringBuilder buffer;

    public static OperationLog getInstance() {

        return InstanceHolder.INSTANCE;

    }

    private OperationLog() {
        resetBuffer();
    }

    private void resetBuffer() {
        buffer = new StringBuilder();
    }

    public void clear() {
        if (buffer != null) {
            buffer = null;
        }
    }

    public void record(String option) {
        if (buffer == null) {
            resetBuffer();
        }
        // A comma goes only between entries, never before the first.
        if (buffer.length() > 0) {
            buffer.append(",");
        }
        buffer.append("{");
        buffer.append("\"opt\":\"").append(option).append("\"");
        buffer.append(",");
        buffer.append("\"time\":\"").append(DateUtils2.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")).append("\"");
        buffer.append("}");
    }


    public String toJson() {
        return buffer == null ? "" : String.format("[%s]", buffer.toString());
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees the instance is created once.
     */
    private static class InstanceHolder {
        private static final OperationLog INSTANCE = new OperationLog();
    }


}
