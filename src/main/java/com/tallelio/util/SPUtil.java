/*
 * Each call opens the named private preference file again. Writes use apply, which saves to disk
 * in the background, while reads in the same process see the new value at once.
 */
package com.tallelio.util;

import android.content.Context;

/**
 * Flags kept in named preference files.
 */
public class SPUtil {

    public static void write(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(Context context, String file, String key) {
        // A key that was never written, or was removed, reads as false.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void Remove(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
