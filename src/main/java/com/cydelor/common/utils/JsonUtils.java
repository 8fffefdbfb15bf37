/*
 * One shared Gson instance, which Gson allows across threads, serves both helpers.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson helpers. parseList returns null when the text is not a JSON array of T.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> List<T> parseList(String json, Class<T> cls) {
        try {
            // Malformed JSON gives null instead of an exception; Gson also returns null for empty
            // text.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}
