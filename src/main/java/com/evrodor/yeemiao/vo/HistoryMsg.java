/*
 * The public fields are filled from outside. getExtra turns the JSON string in contents.extra into
 * an E using the Class given to the constructor, because the type parameter alone is not known at
 * run time. It then keeps the parsed object.
 */
package com.evrodor.yeemiao.vo;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A message of the message centre as the server lists it; contents.extra holds a JSON payload
 * that getExtra parses into the subclass's extra type.
 */
public class HistoryMsg<E> implements Serializable {

    public long messageId;
    public int messageType;
    public String pushTime;
    public boolean read;
    public ExtraContent contents;

    private Class<E> extraClass;
    /**
     * Transient, so a serialized copy drops the parsed object and parses the string again on first
     * use.
     */
    private transient E extra;

    public HistoryMsg(Class<E> extraClass) {
        this.extraClass = extraClass;
    }

    /**
     * Parsed once; null when there is no payload or it does not parse.
     */
    public E getExtra() {
        // A failed parse leaves extra null, so every later call tries again.
        if (extra == null && contents != null && contents.extra != null) {
            try {
                extra = new Gson().fromJson(contents.extra, extraClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extra;
    }

    public static class ExtraContent implements Serializable {
        public String title;
        public String message;
        public String extra;
    }
}
