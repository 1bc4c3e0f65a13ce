/*
 * Date formatting in the China locale. Each call builds its own SimpleDateFormat, so no formatter
 * is shared between calls.
 */
package com.fentalio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 当前时间，yyyyMMddHHmmss
     */
    public static String currentDatetime() {
        return formatDate(new Date(), "yyyyMMddHHmmss");
    }

    /**
     * null 日期得到空串
     */
    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
