package com.fenvilix.healthchecker.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gson helpers for lists stored as JSON strings.
 */
public class GsonUtils {

    /**
     * Parses a JSON array into a new, modifiable list; an empty or null string gives an empty list.
     */
    public static <T> List<T> stringToArrayList(String json, Class<T[]> arrayClass) {
        T[] items = new Gson().fromJson(json, arrayClass);
        if (items == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(items));
    }
}
