/*
 * Parses JSON into an instance of cls with a new Gson on each call; malformed text gives null
 * instead of an exception, since Gson's syntax errors extend JsonParseException.
 */
package com.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

    /**
     * json转对象，json无效时返回null
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
