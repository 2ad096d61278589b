/*
 * Builds a new JSONArray that copies every entry except the one at index, leaving the input
 * unchanged; an index out of range copies everything.
 */
package com.tallelio.util;

import org.json.JSONArray;

/**
 * JSON helpers that the platform lacks.
 */
public class MethodsCompat {

    /**
     * A new array with the item at index left out.
     */
    public static JSONArray remove(JSONArray array, int index) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}
