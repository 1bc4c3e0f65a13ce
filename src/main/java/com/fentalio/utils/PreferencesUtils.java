/*
 * Process-wide wrapper over one private SharedPreferences file. init must run before getInstance,
 * which returns null until then, and each call to init replaces the instance.
 */
package com.fentalio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，App 启动时 init
 */
public class PreferencesUtils {
    private static final String NAME = "fentalio_pos";
    private static PreferencesUtils instance;
    private final SharedPreferences preferences;

    private PreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept, so the static instance holds no activity.
        instance = new PreferencesUtils(context.getApplicationContext());
    }

    public static PreferencesUtils getInstance() {
        return instance;
    }

    /**
     * 未保存过的键得到 null
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void commitString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the write finishes.
        preferences.edit().putString(key, value).commit();
    }
}
