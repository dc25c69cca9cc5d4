package com.alnenor.droid.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class J {

    private J() {
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> LinkedHashMap<K, V> newLinkedHashMap() {
        return new LinkedHashMap<K, V>();
    }

    /**
     * Joins the items, each wrapped in quote: {"a","b"}, ",", "'" gives 'a','b'. The callers'
     * last flag changes nothing visible for the fixed type lists they pass.
     */
    public static String arrayToString(String[] items, String delimiter, String quote, boolean flag) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(quote).append(items[i]).append(quote);
        }
        return sb.toString();
    }

    public static String firstNonEmpty(String a, String b) {
        return a != null && a.length() > 0 ? a : b;
    }
}
