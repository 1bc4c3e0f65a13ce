/*
 * Drives a USB receipt printer through UsbController. connectPrinter finds an attached device from
 * a fixed table of vendor and product ID pairs and records in usbStatus whether permission is
 * held. The formatting setters send short ESC/POS control sequences straight away. Most print
 * methods also require isPaper, which only hasPaper refreshes by reading a status byte, so
 * hasPaper must run after connecting and before printing text. Images are cropped to at most 220
 * by 220 pixels, packed into one-bit rows by PrintPicture, and sent after a raster header.
 */
package com.renlelor.sdk.printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * 打印机类
 */
public class Printer {

    private static final String TAG = "Printer";
    private Context mContext;
    private Activity mActivity;
    /**
     * Starts true and is changed only by connectPrinter, so the checks that read it pass before
     * any connection attempt.
     */
    private boolean usbStatus = true;
    private UsbController usbCtrl = null;
    /**
     * Starts false and is set only in hasPaper. Until hasPaper reports paper, printString,
     * printTestString, printPicture(Bitmap) and moveBlankLine send nothing.
     */
    private boolean isPaper = false;
    /**
     * Each row holds a vendor ID followed by a product ID, and the row order is the search order
     * used by initDev.
     */
    private int vendorProductIds[][]; // USB设备的VendorID、product id
    private UsbDevice dev = null;
    private Thread mThread = null;

    /**
     * 初始化
     *
     * @param activity activity用于调用请求权限的方法
     */
    public Printer(Activity activity) {
        this.mActivity = activity;
        // 初始化USB
        initUsbController();
    }

    /**
     * 创建USB实例
     */
    private void initUsbController() {
        usbCtrl = new UsbController(mActivity);
        // 默认提供了5种设备的出产商和产品ID
        vendorProductIds = new int[5][2];
        // Five pairs are filled. initDev's loop bound of 5 must change along with the row count.
        vendorProductIds[0][0] = 7358;
        vendorProductIds[0][1] = 2563;
        vendorProductIds[1][0] = 1157;
        vendorProductIds[1][1] = 30017;
        vendorProductIds[2][0] = 7344;
        vendorProductIds[2][1] = 3;
        vendorProductIds[3][0] = 1317;
        vendorProductIds[3][1] = 42754;
        vendorProductIds[4][0] = 10473;
        vendorProductIds[4][1] = 649;
    }

    /**
     * 打印机USB连接状态
     *
     * @return 是否连接, true：连接, false:未连接
     */
    private boolean getUsbStatus() {
        return usbStatus;
    }

    /**
     * 设置USB连接状态
     *
     * @param usbStatus 是否连接, true：连接, false:未连接
     */
    private void setUsbStatus(boolean usbStatus) {
        this.usbStatus = usbStatus;
    }

    /**
     * 连接打印机
     *
     * @return 是否连接成功
     */
    public boolean connectPrinter() {
        // 关闭设备，释放USB资源
        usbCtrl.close();

        // 初始化USB连接的标志位
        setUsbStatus(true);

        // 初始化dev
        initDev();

        // 获取权限
        usbCtrl.getPermission(dev);

        // When a device is found, success requires that permission is already held. Otherwise
        // permission is requested again and false is returned, so only a later connectPrinter
        // call, made once permission is held, reports true.
        if (dev != null) {
            // 有设备时需处理权限的请求
            if (!usbCtrl.isHasPermission(dev)) {
                Log.i(TAG, "");
                usbCtrl.getPermission(dev);
                setUsbStatus(false);
            } else {
                setUsbStatus(true);
                Log.i(TAG, "请求权限成功");
            }
        } else {
            // No table entry matched, so the printer is reported as not connected.
            setUsbStatus(false);
            Log.i(TAG, "未检测到打印机");
        }

        return getUsbStatus();
    }

    /**
     * 初始化设备实例（usb线）
     */
    private void initDev() {
        // Pairs are tried in table order and the first non-null result stops the search. Otherwise
        // dev keeps the last lookup result, which connectPrinter then tests for null.
        for (int i = 0; i < 5; i++) {
            dev = usbCtrl.getDev(vendorProductIds[i][0], vendorProductIds[i][1]);
            if (dev != null) {
                break;
            }
        }
    }

    /**
     * 是否有纸
     *
     * @return 是否有纸, true:有纸，false:无纸
     */
    public boolean hasPaper() {
        //检查纸状态
        if (!getUsbStatus()) {
            // When not connected, this returns false without changing isPaper.
            Log.e(TAG, "");
            return false;
        }
        // Without a controller or device, the stored isPaper value is returned unchanged.
        if ((usbCtrl != null) && (dev != null)) {
            int status = usbCtrl.revByte(dev);

            // A set 0x20 bit in the status byte is taken as no paper. For example, status 0x32 has
            // it set and 0x12 does not.
            if ((status & 0x20) != 0) {
                isPaper = false;
                Log.e(TAG, "没有检测到打印纸");
            } else {
                isPaper = true;
            }
        }
        return isPaper;
    }

    /**
     * 打印测试字符串
     */
    public void printTestString() {
        if (getUsbStatus() && isPaper) {
            // Prints the device serial followed by five line feeds, one plus four, to advance the
            // paper.
            String msg = Build.SERIAL + "\n";
            msg = msg + "\n\n\n\n";
            usbCtrl.sendMsg(msg, "", dev);
            Log.i(TAG, "");
        } else {
            Log.i(TAG, "没有检测到纸或打印机未连接");
        }
    }

    /**
     * 打印加粗模式的设置
     *
     * @param value true:加粗，false:取消加粗
     */
    public void setBoldStatus(boolean value) {
        byte cmd[] = new byte[3];
        // This is the ESC E sequence, where n=1 turns emphasis on and n=0 turns it off. Nothing is
        // sent without both a controller and a device.
        cmd[0] = 27;//0x1b
        cmd[1] = 69;//0x45
        if ((usbCtrl != null) && (dev != null)) {
            if (value) {
                cmd[2] = 1;
            } else {
                cmd[2] = 0;
            }
            usbCtrl.sendByte(cmd, dev);
        }
    }

    /**
     * 汉字与字母/数字间的间距
     *
     * @param value 设置间距1<=n<=256
     */
    synchronized public void setCharacterSpace(int value) {
        byte cmd[] = new byte[3];
        cmd[0] = 27;
        cmd[1] = 32;
        // Values outside 1..256 are ignored. 256 is clamped to 255 because one byte cannot hold
        // it.
        if ((value >= 1) && (value <= 256)) {
            cmd[2] = (byte) Math.min(value, 255);
            if ((usbCtrl != null) && (dev != null)) {
                usbCtrl.sendByte(cmd, dev);
            }
        }
    }

    /**
     * 设置下划线
     *
     * @param value true：设置下划线，false：去除下划线
     */
    public void setUnderline(boolean value) {
        byte cmd[] = new byte[3];
        cmd[0] = 27;//0x1b
        // This is the ESC - sequence, where the third byte 1 turns underline on and 0 turns it
        // off.
        cmd[1] = 45;//0x2d
        if ((usbCtrl != null) && (dev != null)) {
            if (value) {
                cmd[2] = 1;
            } else {
                cmd[2] = 0;
            }
            usbCtrl.sendByte(cmd, dev);
        }
    }

    /**
     * 改变内置默认行间距；可修改
     *
     * @param value 设置间距1<=n<=127
     */
    public void setLineSpace(int value) {
        byte cmd[] = new byte[3];
        // ESC 3 n sets the line spacing. Values outside 1..127 are dropped, so the cast never
        // yields a negative byte.
        if ((usbCtrl != null) && (dev != null) && (value >= 1) && (value <= 127)) {
            cmd[0] = 27;//0x1b
            cmd[1] = 51;//0x33
            cmd[2] = (byte) value;
            usbCtrl.sendByte(cmd, dev);
        }
    }

    /**
     * 修改字体的宽高
     *
     * @param value 1~8
     */
    public void setFontSize(int value) {
        byte[] cmd = new byte[3];
        cmd[0] = 29;//0x1d
        cmd[1] = 33;//0x21
        // GS ! holds the width multiplier minus one in the high nibble and the height multiplier
        // minus one in the low nibble. Size n puts n-1 in both, so 3 gives 0x22, triple width and
        // height. Any other value falls back to 0, normal size.
        switch (value) {
            case 1:
                cmd[2] = 0;
                break;
            case 2:
                cmd[2] = 17;//0x11
                break;
            case 3:
                cmd[2] = 34;//0x22
                break;
            case 4:
                cmd[2] = 51;//0x33
                break;
            case 5:
                cmd[2] = 68;//0x44
                break;
            case 6:
                cmd[2] = 85;//0x55
                break;
            case 7:
                cmd[2] = 102;//0x66
                break;
            case 8:
                cmd[2] = 119;//0x77
                break;
            default:
                cmd[2] = 0;
                break;
        }
        if ((usbCtrl != null) && (dev != null)) {
            usbCtrl.sendByte(cmd, dev);
        }
    }

    /**
     * 打印字符串
     *
     * @param printMsg 需要打印的消息
     */
    public void printString(String printMsg) {
        // Text is sent only when connected and isPaper is already set. No fresh paper check is
        // made here.
        if (getUsbStatus()) {
            if (isPaper) {
                usbCtrl.sendMsg(printMsg, "", dev);
            } else {
                Log.i("printString: ", "没有检测到纸");
            }
        } else {
            Log.i("printString: ", "");
        }
    }

    /**
     * 打印图片方法
     *
     * @param filePath 图片路径
     */
    public void printPicture(String filePath) {

        if (getUsbStatus()) {
            File file = new File(filePath);
            // The file must exist and be readable before the printer is queried.
            if (!(file.exists() && file.canRead())) {
                Log.e("printPicture: ", "文件不存在或没有读取权限");
                return;
            }
            // Unlike the Bitmap overload, this path refreshes isPaper by calling hasPaper before
            // decoding.
            if (hasPaper()) {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // decodeFile yields null when the file is not a decodable image.
                if (bitmap == null) {
                    Log.e("printPicture: ", "");
                    return;
                }
                printBitmap(bitmap);
            } else {
                Log.e("printPicture: ", "打印机没有纸");
            }
        } else {
            Log.e("printPicture: ", "");
        }
    }

    /**
     * 打印图片方法
     *
     * @param bitmap 需要打印的图片bitmap
     */
    public void printPicture(Bitmap bitmap) throws Exception {
        if (getUsbStatus()) {
            if (isPaper) {
                if (bitmap == null) {
                    // A null bitmap throws only when connected with paper present. In the other
                    // states the call just logs.
                    throw new Exception("srcBitmap=null");
                }
                printBitmap(bitmap);
            } else {
                Log.i("printPicture: ", "");
            }

        } else {
            Log.i("printPicture: ", "");
        }
    }

    /**
     * 关闭打印机的连接
     */
    public void disconnectPrinter() {
        // The controller is closed only while usbStatus is true. After a failed connect it is left
        // as it is.
        if (getUsbStatus()) {
            usbCtrl.close();
        }

    }

    /**
     * 将图片发送到usb打印
     *
     * @param srcBitmap 需要打印的图片bitmap
     */
    private void printBitmap(Bitmap srcBitmap) {

        if (!getUsbStatus()) {
            Log.e(TAG, "");
            return;
        }
        if (!isPaper) {
            Log.e(TAG, "");
            return;
        }
        if (srcBitmap == null) {
            Log.e(TAG, "srcBitmap=null");
            return;
        }


        // Cropping keeps the top-left region of at most 220 by 220 pixels. The canvas below is
        // sized from the cropped bitmap, so the drawn height equals its height.
        srcBitmap = cropBitmap(srcBitmap);

        PrintPicture drawPic = new PrintPicture();
        drawPic.initCanvas(srcBitmap.getWidth(), srcBitmap.getHeight());
        drawPic.drawImage(0, 0, srcBitmap);
        byte[] sendData = drawPic.printDraw();
        if (sendData == null) {
            Log.d(TAG, "sendData == null ...\n");
        }

        if (sendData != null) {
            byte[] cmd = new byte[8];
            // GS v 0 raster header: mode 0, then bytes per row and row count, each sent low byte
            // first. A 220x220 image gives 27, 0, 220, 0.
            cmd[0] = 0x1d;
            cmd[1] = 0x76;
            cmd[2] = 0x30;
            cmd[3] = 0x00;
            cmd[4] = (byte) ((drawPic.getWidth() / 8) % 256);
            cmd[5] = (byte) ((drawPic.getWidth() / 8) / 256);
            cmd[6] = (byte) ((drawPic.getLength()) % 256);
            cmd[7] = (byte) ((drawPic.getLength()) / 256);
            // A negative return from sendByte is treated as failure. The image data is not sent
            // when the header fails.
            if (usbCtrl.sendByte(cmd, dev) < 0) {
                Log.e(TAG, "bulkTranser failed ...\n");
                return;
            }
            if (usbCtrl.sendByte(sendData, dev) < 0) {
                Log.e(TAG, "sendData bulkTranser failed ...\n");
            }
        }

    }

    /**
     * 裁剪bitmap，宽高最多保留220像素
     *
     * @param srcBitmap 需要打印的图片bitmap
     */
    private Bitmap cropBitmap(Bitmap srcBitmap) {

        // Each side is capped on its own, so a 500x100 image becomes 220x100.
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();

        if (width > 220) {
            width = 220;
        }

        if (height > 220) {
            height = 220;
        }

        return Bitmap.createBitmap(srcBitmap,
                0, 0,     //bitmap创建的起始横（x）纵（y）坐标
                width,  //目标Bitmap中包含的像素宽度
                height); //目标Bitmap中包含的像素高度
    }

    /**
     * 走纸函数
     *
     * @param numberLine n 走纸n行（最多10行）
     */
    public void moveBlankLine(int numberLine) {
        // Zero or negative counts are rejected before the connection state is checked.
        if (numberLine <= 0) {
            Log.e("moveBlankLine：", "");
            return;
        }

        if (!getUsbStatus()) {
            Log.e("moveBlankLine：", "");
            return;
        }

        int tempNumberLine = numberLine;
        // Counts above 10 are reduced to 10, so a request for 15 sends ten bytes.
        if (numberLine > 10) {
            tempNumberLine = 10;
        }

        if (isPaper) {
            byte blankArr[] = new byte[tempNumberLine];
            for (int i = 1; i <= tempNumberLine; i++) {
                // Each byte is 10, the ASCII line feed, so the printer advances one line per byte.
                blankArr[i - 1] = 10;
            }
            usbCtrl.sendByte(blankArr, dev);
        } else {
            Log.e("moveBlankLine：", "");
        }
    }

    /**
     * 无效方法
     * 清除缓冲区
     */
    private void cleanCache() {
        byte[] cmd = new byte[0];
        usbCtrl.sendByte(cmd, dev);
        // 目前，没有调用
    }
}
