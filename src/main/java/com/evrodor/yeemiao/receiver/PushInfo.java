/*
 * Serializable model of a JPush custom message, filled by Gson from the message JSON and passed
 * whole through notification intents. Its extra field holds a nested JSON string that getExtra
 * parses on demand into one of the small payload classes below.
 */
package com.evrodor.yeemiao.receiver;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 极光推送的数据模型。
 *
 */
public class PushInfo implements Serializable {

    public String message;
    public String title;
    public String extra;
    public Long messageId;
    public Integer messageType;
    public String pushTime;


    /**
     * Parses extra into the given type on every call; it returns null when extra is null or Gson
     * throws, so callers must check the result. JSON keys map to the payload class's field names.
     */
    public <T> T getExtra(Class<T> tClass) {
        T data = null;
        if (extra != null) {
            try {
                Gson gson = new Gson();
                data = gson.fromJson(extra, tClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Payload shared by the reminder types; childId selects which child to sync, switch to or
     * show.
     */
    public static class InoculateRemindExtra {
        public String inoculateDate;
        public Long childId;
    }

    public static class ArticleExtra {
        public String detailUrl;
        public Long id;
    }

    public static class ArchiveExtra {
        public String recordId;
    }
}
