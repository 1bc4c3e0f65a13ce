/*
 * Wraps a single Printer, built from the Activity passed in, and forwards every call to it with
 * its arguments unchanged, returning its result where there is one. Connecting, paper checks, text
 * style settings, printing text or images, feeding paper and disconnecting therefore all act on
 * that one instance. No method here checks connection state or call order before forwarding.
 */
package com.qualatia.printer;

import android.app.Activity;
import android.graphics.Bitmap;

import com.renlelor.sdk.printer.Printer;

public class WLDPrinter {

    /**
     * Created once in the constructor and never replaced, so every wrapper method talks to the
     * same Printer.
     */
    private Printer printer;

    public WLDPrinter(Activity mActivity) {
        printer = new Printer(mActivity);
    }

    /**
     * 连接打印机
     */
    public boolean connectPrinter() {
        return printer.connectPrinter();
    }

    /**
     * 判断打印机有无纸
     *
     * @return true 有纸
     * false 无纸或未连接打印机
     */
    public boolean hasPaper() {
        return printer.hasPaper();
    }

    /**
     * 打印测试字符串
     */
    public void printTestString() {
        printer.printTestString();
    }

    /**
     * 设置打印字符串加粗
     *
     * @param boldStatus False:不加粗
     *                   true:加粗
     */
    public void setBoldStatus(boolean boldStatus) {
        printer.setBoldStatus(boldStatus);
    }

    /**
     * 设置打印字体间距
     *
     * @param characterSpace 打印字符间距
     */
    public synchronized void setCharacterSpace(int characterSpace) {
        // Only this setter is synchronized, so it is serialised against other calls to itself on
        // this wrapper but not against the other methods.
        printer.setCharacterSpace(characterSpace);
    }

    /**
     * 设置打印字符串是否带有下划线
     */
    public void setUnderline(boolean underline) {
        printer.setUnderline(underline);
    }

    /**
     * 设置打印行间距
     */
    public void setLineSpace(int space) {
        printer.setLineSpace(space);
    }

    /**
     * 设置打印字体大小
     */
    public void setFontSize(int fontSize) {
        printer.setFontSize(fontSize);
    }

    /**
     * 打印字符串并执行打印任务
     */
    public void printString(String printStr) {
        printer.printString(printStr);
    }

    /**
     * 打印图片
     *
     * @param imagePath 图片的本地存储路径
     */
    public void printPicture(final String imagePath) {
        printer.printPicture(imagePath);
    }

    /**
     * 打印 bitmap 位图。当打印出现问题时根据异常信息判定
     *
     * @throws Exception 运行时异常信息
     */
    public void printPicture(Bitmap bmp) throws Exception {
        // Any exception from Printer passes straight to the caller; unlike the path overload, this
        // one declares it.
        printer.printPicture(bmp);
    }

    /**
     * 断开与打印机的连接
     */
    public void disconnectPrinter() {
        printer.disconnectPrinter();
    }

    /**
     * 移动空行 根据填入的空行数量的不同相对应的向上移动小票纸
     *
     * @param number （填入的空行数量）
     */
    public void moveBlankLine(final int number) {
        printer.moveBlankLine(number);
    }

}
