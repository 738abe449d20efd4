/*
 * Keeps extra as raw JSON so one class can hold every message type; getExtra parses it into
 * whichever class the caller names for that type.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.common.util.GsonUtils;

import java.io.Serializable;

/**
 * A push message as it arrives (or as a local alarm makes one): type, title, text, time and its
 * extra JSON, read as the Msg.Extra class that the type implies.
 */
public class PushInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long messageId;
    public int messageType;
    public String title;
    public String message;
    public String pushTime;
    public String extra;

    /**
     * Parses anew on each call and keeps no result; a missing extra gives null without any
     * parsing.
     */
    public <T extends Msg.Extra> T getExtra(Class<T> cls) {
        if (extra == null) {
            return null;
        }
        return GsonUtils.fromJsonClass(extra, cls);
    }
}
