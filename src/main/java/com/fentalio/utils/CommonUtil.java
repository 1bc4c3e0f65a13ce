/*
 * Static helpers for blank checks, null-to-empty formatting of printed strings, and device build
 * information.
 */
package com.fentalio.utils;

import android.os.Build;

import java.util.Collection;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * null、空串或只有空白都算空
     */
    public static boolean isNull(String str) {
        // trim removes characters up to and including space, so "  " also counts as null, and
        // isNotNull is true only when some other character is present.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * null 打印成空串
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 打印用：null 和 "null" 都打印成空串，其余去掉首尾空白
     */
    public static String formatSunMiPrintString(String str) {
        // Unlike formatString, this also trims, so " a " prints as "a".
        return str == null || "null".equals(str) ? "" : str.trim();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getSystemInfo() {
        // Joins manufacturer, model and release with spaces, putting the word Android before the
        // release.
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
