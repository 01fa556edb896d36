/*
 * Reads and saves int values in the library's own SharedPreferences file, such as the version
 * code last reported.
 */
package com.drasanix.investment.mylibrary.utils;

import android.content.Context;

/**
 * SharedPreferences 存取的工具类
 */
public class SharedPreferenceUtils {

    private static final String FILE_NAME = "TAnalytics";

    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
