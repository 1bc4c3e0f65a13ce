/*
 * Decimal formatting for receipt amounts.
 */
package com.fentalio.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字格式化
 */
public class NumberUtils {

    /**
     * 金额：至少 minDigits 位小数，最多两位（四舍五入），12 -> "12.0"，12.345 -> "12.35"
     */
    public static String formatNumber(double number, int minDigits) {
        DecimalFormat format = new DecimalFormat("0");
        format.setMinimumFractionDigits(minDigits);
        // The maximum is never below minDigits, so formatNumber(1.5, 3) gives "1.500" instead of
        // failing.
        format.setMaximumFractionDigits(Math.max(2, minDigits));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }
}
