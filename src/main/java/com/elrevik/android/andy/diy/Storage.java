/*
 * Static key-value helpers for plug-ins, backed by one private SharedPreferences file that is
 * looked up from Dany.app() on every call. Dany's application must therefore be set before the
 * first call. Each put commits through apply(), which updates the in-memory values at once and
 * writes to disk in the background.
 */
package com.elrevik.android.andy.diy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 插件的键值存储，保存在 {@link Dany#app()} 的 SharedPreferences 中
 */
public final class Storage {

    private static final String SP_NAME = "dany_plugins";

    private Storage() {
    }

    private static SharedPreferences sp() {
        // The framework keeps one SharedPreferences instance per name, so this repeated lookup
        // returns the same object each time.
        return Dany.app().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(final String key, final boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(final String key, final boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(final String key, final String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(final String key, final String value) {
        sp().edit().putString(key, value).apply();
    }

    public static int getInt(final String key, final int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(final String key, final int value) {
        sp().edit().putInt(key, value).apply();
    }
}
