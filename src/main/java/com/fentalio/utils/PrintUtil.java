/*
 * Padding helpers for fixed-width receipt text, measured in display columns instead of chars.
 */
package com.fentalio.utils;

/**
 * 小票排版：按显示宽度补空格，一个中文（非 Latin-1 字符）占两列。
 */
public class PrintUtil {

    /**
     * 显示宽度
     */
    public static int getWidth(String str) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            // Each char above 0xFF counts as two columns, so "ab中" has width 4.
            width += str.charAt(i) > 0xFF ? 2 : 1;
        }
        return width;
    }

    /**
     * 补足到 len 列：右对齐时空格补在左边，否则补在右边；超宽的原样返回，null 当空串
     */
    public static String getSpaceStr(int len, String str, boolean isRightAlign) {
        String text = str == null ? "" : str;
        StringBuilder spaces = new StringBuilder();
        // No padding is added once the width reaches len; len 6 and "中a" (width 3) get three
        // spaces.
        for (int i = getWidth(text); i < len; i++) {
            spaces.append(' ');
        }
        return isRightAlign ? spaces + text : text + spaces;
    }

    /**
     * 左边补空格（右对齐）
     */
    public static String getLeftSpaceStr(int len, String str) {
        return getSpaceStr(len, str, true);
    }

    /**
     * 右边补空格（左对齐）
     */
    public static String getRightSpaceStr(int len, String str) {
        return getSpaceStr(len, str, false);
    }

    /**
     * 在 len 列里居中：只在左边补一半空格
     */
    public static String getLeftSpaceForCenter(int len, String str) {
        String text = str == null ? "" : str;
        int width = getWidth(text);
        // The target is the width plus half the free columns, rounded down: len 32 and width 10
        // give 21, so 11 leading spaces. Text wider than len gets no padding.
        return getSpaceStr(width + (len - width) / 2, text, true);
    }
}
