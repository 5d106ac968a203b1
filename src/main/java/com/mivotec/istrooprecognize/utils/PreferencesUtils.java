/*
 * Thin wrapper around one private SharedPreferences file; getString returns null for a missing
 * key.
 */
package com.mivotec.istrooprecognize.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private static final String PREFERENCE_NAME = "istrooprecognize";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    /**
     * 保存字符串，value为null时删除该项
     */
    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory map at once and writes to disk asynchronously, so a
        // getString that follows already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
