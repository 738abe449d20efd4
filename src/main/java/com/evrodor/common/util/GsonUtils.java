/*
 * Wraps one lazily created, shared Gson instance to turn objects into JSON strings or trees and
 * back. Every method goes through getGson, so all conversions use the default Gson settings.
 */
package com.evrodor.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Gson封装
 */
public class GsonUtils {
    private static Gson gson;

    /**
     * Synchronized on the class so that concurrent first calls cannot create two instances; later
     * calls return the cached one.
     */
    private synchronized static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String toJson2(Object src) {
        return getGson().toJson(src);
    }

    public static JsonElement toJsonTree2(Object src, Type typeOfSrc) {
        return getGson().toJsonTree(src, typeOfSrc);
    }

    /**
     * Malformed JSON reaches the caller as JsonSyntaxException. Use the Type overload for generic
     * targets such as lists, which a Class cannot describe.
     */
    public static <T> T fromJsonType(String json, Type typeOfT)
            throws JsonSyntaxException {
        return getGson().fromJson(json, typeOfT);
    }

    public static <T> T fromJsonClass(String json, Class<T> classOfT)
            throws JsonSyntaxException {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJsonElement(JsonElement json, Class<T> classOfT)
            throws JsonSyntaxException {
        return getGson().fromJson(json, classOfT);
    }
}
