package com.util;

import com.google.gson.Gson;

/**
 * JSON to objects and back, field names as written in the classes.
 */
public class JsonUtil {
    private static final Gson s_gson = new Gson();

    public static String objectToString(Object object) {
        return s_gson.toJson(object);
    }

    public static <T> T stringToClass(String strJson, Class<T> cls) {
        return s_gson.fromJson(strJson, cls);
    }
}
