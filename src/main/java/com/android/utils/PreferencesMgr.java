/*
 * Static wrapper over one private SharedPreferences file. init must run before any getter or
 * setter, because every one of them reads the static sp field.
 */
package com.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置：一个 SharedPreferences 文件，应用启动时 init 一次，之后各处直接用静态方法读写
 */
public class PreferencesMgr {
    private static final String FILE_NAME = "jianying_prefs";
    /**
     * Null until init is called, so any read or write before that throws a NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following get sees the new value without waiting.
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
