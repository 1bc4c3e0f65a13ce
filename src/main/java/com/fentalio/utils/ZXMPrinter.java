/*
 * Drives a USB printer through UsbController: the constructor creates the controller and a table
 * of vendor and product ID pairs, and connectPrinter closes any open link, picks the first
 * attached device that matches the table and asks for permission. The other public methods send
 * text, raw control byte sequences or a raster image to that device. Two flags are shared state:
 * usbStatus, which only connectPrinter can set false, and isPaper, which starts false and changes
 * only in hasPaper. Text, picture and blank-line printing check both flags, so callers need
 * connectPrinter and then hasPaper before printing, while the style setters only check that a
 * device was found.
 */
package com.fentalio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Log;

import com.renlelor.sdk.printer.PrintPicture;
import com.renlelor.sdk.printer.UsbController;

import java.io.File;
import java.lang.reflect.Array;

/*
  USB打印机
 */

public class ZXMPrinter {

    private Activity mActivity;//上下文对象

    public static final int ALIGN_CENTER = 1;//居中

    public static final int ALIGN_LEFT  = 0x00;//靠左边

    private static final String TAG="ZXMPrinter";

    private Context mContext;
    public static final int ALIGN_RIGHT = 2;//靠右边

    /**
     * Starts true, so status checks pass even before connectPrinter has run; only connectPrinter
     * changes it, setting false when no listed device is found.
     */
    private boolean usbStatus = true;//默认USB状态正常
    private UsbController usbCtrl = null;   //usb打印控制器
    private int vendorProductIds[][];   //打印机的VID、PID

    /**
     * Only hasPaper updates this, so printString, printTestString, printPicture(Bitmap) and
     * moveBlankLine refuse to print until hasPaper has reported paper at least once; later prints
     * reuse the cached value without asking the device again.
     */
    private boolean isPaper = false;//是否有纸，默认缺纸
    /* Class and Description
    dev                      打印机*/

    private UsbDevice dev = null;
    /* Class and Description
    mThread                  子线程*/

    private Thread mThread = null;

   /*   Description
             * 初始化打印机
             * 构造器*/

    public ZXMPrinter(Activity activity) {
        // The controller and ID table are built here, but no device is searched for until
        // connectPrinter is called.
        mActivity=activity;
        initUsbController();
    }

    private void initUsbController() {
        usbCtrl = new UsbController(mActivity);     //实例化通讯控制器


        vendorProductIds = new int[5][2];       //新建二维数组，用来储存支持的打印机的VID:PID

        // Each row holds a vendor ID in column 0 and a product ID in column 1; initDev tries rows
        // in index order, so an earlier row wins when several listed devices are attached.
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

    private boolean getUsbStatus() {
        return usbStatus;
    }

    private void setUsbStatus(boolean usbStatus) {
        this.usbStatus = usbStatus;
    }

    /**
     * Description: USB连接打印机，并尝试获得权限
     * @return boolean 是否连接打印机成功
     */

    public boolean connectPrinter()
    {
        // Any earlier connection is closed and the status reset to true, so a repeat call searches
        // again from a clean state.
        usbCtrl.close();
        setUsbStatus(true);//连接打印机之前默认USB状态是正常的

        //初始化打印设备
        initDev();
        usbCtrl.getPermission(dev);//获取设备权限
        // Only the not-found branch clears usbStatus; when permission is still missing it is
        // requested again and the method still returns true, so true means a listed device was
        // found, not that permission was granted.
        if (dev != null) {      //找到了打印机设备

            if(usbCtrl.isHasPermission(dev))//USB设备已获得权限  true usb设备有权限
            {
                setUsbStatus(true);
                Log.i("Printer","请求权限成功");
            }
            else {//USB设备未获得权限
                Log.i("Printer","请求USB设备权限.");
                usbCtrl.getPermission(dev);
            }

        }
        else//未获取到USB设备
        {
            Log.i("Printer","未检测到打印机");
            setUsbStatus(false);
        }
        return getUsbStatus();      //返回usb连接状态

    }

    //查找已连接的打印机
    private void initDev() {
        int vid = 0;
        int pid = 0;
        // dev is overwritten on every pass, so it ends null when no row matches and holds the
        // first match otherwise.
        for (int i = 0;i < vendorProductIds.length;i ++) {      //循环5，尝试去获取打印机设备
            vid = vendorProductIds[i][0];
            pid = vendorProductIds[i][1];

            dev = usbCtrl.getDev(vid, pid);
            if (dev != null)        //有一个获取到了，跳出循环
                break;
        }
    }

    /**
     * Description: 检测是否缺纸
     * @return boolean 是否有纸
     */

    public boolean hasPaper() {
        if (!getUsbStatus()) {
            Log.e("Printer","未连接打印机");
            return false;
        }
        // If the controller or device is missing, isPaper keeps whatever value it had before and
        // that value is returned.
        if (usbCtrl != null && dev != null)
        {
            // Bit 0x20 of the byte read back from the device marks missing paper: a reply of 0x20
            // or 0x60 gives false, 0x00 gives true.
            if ((usbCtrl.revByte(dev) & 0x20) != 0)
            {
                isPaper = false; // 缺纸
                Log.e("Printer","没有检测到打印纸");
            } else
                isPaper = true; // 不缺纸
        }
        return isPaper;
    }

    /*测试方法*/
    public void printTestString()
    {
        // Uses the cached isPaper; the text, ending with the device serial and blank lines, is
        // encoded as GBK.
        if (getUsbStatus() && isPaper) {
            String buffer = "  已经成功的连接上usb打印机！\n\n" +
                    "  示例公司致力于发展成为一家互联网多元化高新技术企业，基于移动互联网的核心价值，" +
                    "以跨界领域的新零售、新电商、新技术和大数据，形成战略整合，打造智慧商业服务生态。\n\n" +
                    "  示例公司以“精致、细致、品质、极致”为经营理念，" +
                    "业务范围涵盖餐饮、酒店、零售、美业、文娱等多个支柱产业，现已完成在全国三十多个省市的战略布局，" +
                    "并在多区域设立分公司及办事处，截止到2017年示例公司已服务千万个人用户、数十万商家用户。\n\n" +
                    "设备序列号："+ Build.SERIAL+"\n\n\n\n\n";
            usbCtrl.sendMsg(buffer, "GBK", dev);
            Log.i("Printer","打印成功");
        } else {
            Log.i("Printer","没有检测到纸或打印机未连接");        //检测到没纸，或者未连接打印机
        }
    }

    //设置打印字体加粗
    public void setBoldStatus(boolean flag) {
        byte[] cmd = new byte[] { 0x1B, 0x45, 0 };
        // The third byte is the only varying part: 1 turns the style on, 0 turns it off.
        if (true == flag) {
            cmd[2] = 1;
        } else {
            cmd[2] = 0;
        }
        if (usbCtrl != null && null != dev) {
            usbCtrl.sendByte(cmd, dev);
        }
    }

    //设置字间距
    public synchronized void setCharacterSpace(int width) {
        byte[] cmd = new byte[] { 0x1B, 0x20, 0 };
        // Widths outside 1 to 256 send nothing; Math.min clamps 256 to 255 so the value fits in
        // one byte, e.g. 300 sends nothing and 256 sends 255.
        if (width >= 1 && width <= 256) {
            cmd[2] = (byte) Math.min(width, 255);
            if (usbCtrl != null && null != dev) {
                usbCtrl.sendByte(cmd, dev);
            }
        }
    }

    //设置打印字体下划线
    public void setUnderline(boolean flag) {
        byte[] cmd = new byte[] { 0x1B, 0x2D, 0 };
        if (usbCtrl != null && null != dev) {
            if (true == flag) {
                cmd[2] = 1;
            } else {
                cmd[2] = 0;
            }
            usbCtrl.sendByte(cmd, dev);
        }
    }

    //设置行间距
    public void setLineSpace(int vSpace) {
        byte[] cmd =  new byte[3];
        if (usbCtrl != null && null != dev) {
            // Only 1 to 127 is sent, a range that fits a signed Java byte without wrapping; 0 or
            // 200 send nothing and give no error.
            if (vSpace >= 1 && vSpace <= 127) {
                cmd[0] = 0x1B;
                cmd[1] = 0x33;
                cmd[2] = (byte) vSpace;
                usbCtrl.sendByte(cmd, dev);
            }
        }
    }

    //设置字号大小
    public void setFontSize(int size) {
        byte[] cmd = new byte[] { 0x1D, 0x21, 0 };
        // Sizes 1 to 8 put size minus one into both hex digits of the third byte, e.g. size 3
        // gives 0x22; any other size falls back to 0, the same as size 1.
        switch (size) {
            case 1:
                cmd[2] = 0;
                break;
            case 2:
                cmd[2] = 0x11;
                break;
            case 3:
                cmd[2] = 0x22;
                break;
            case 4:
                cmd[2] = 0x33;
                break;
            case 5:
                cmd[2] = 0x44;
                break;
            case 6:
                cmd[2] = 0x55;
                break;
            case 7:
                cmd[2] = 0x66;
                break;
            case 8:
                cmd[2] = 0x77;
                break;
            default:
                cmd[2] = 0;
                break;

        }
        if (usbCtrl != null && null != dev) {
            usbCtrl.sendByte(cmd, dev);
        }
    }

    /**
     * Description: 打印字符串
     * @param text 待打印的文本信息
     */

    public void printString(String text)
    {

        // Text is encoded as GBK and sent only when connected and the cached paper flag is set;
        // otherwise it is only logged.
        if(getUsbStatus())
        {

            //有纸
            if(isPaper)
            {


                //发送数据
                usbCtrl.sendMsg(text, "GBK", dev);
            }
            else
            {
                //缺纸
                Log.i("printString: ","没有检测到纸");

            }
        }
        else//未连接打印机
        {
            Log.i("printString: ","打印机未连接");
        }
    }

    /**
     * Description: 打印图片
     * @param imgPath 图片本地路径
     */

    public void printPicture(String imgPath)
    {
        //先判断是否连接到打印机
        if (getUsbStatus())
        {
            //文件是否存在
            File file = new File(imgPath);
            // A missing or unreadable file stops here before the device is queried.
            if (!(file.exists() && file.canRead()))
            {
                Log.e("printPicture: ","文件不存在或没有读取权限");
                return;
            }
            // Unlike the Bitmap overload, this asks the device for paper status right before
            // decoding, which also refreshes isPaper.
            if (hasPaper())
            {
                Bitmap srcBitmap = BitmapFactory.decodeFile(imgPath); //这里的参数是Bitmap图像文件的全路径

                if(srcBitmap==null)
                {
                    Log.e("printPicture: ","bitmap解析失败");
                }else{
                    printBitmap(srcBitmap);
                }


            } else
            {
                // 打印机缺少纸张
                Log.e("printPicture: ","打印机没有纸");

            }
        } else
        {
            // 打印机未连接
            Log.e("printPicture: ","打印机未连接");
        }
    }

    /**
     * Relies on the cached isPaper, and a null bitmap throws instead of being logged as the path
     * overload does.
     */
    public void printPicture(Bitmap srcBitmap) throws Exception {
        if (getUsbStatus()) {
            //有纸
            if (isPaper) {
                if (srcBitmap==null) {
                    throw new Exception("srcBitmap=null");
                }
                printBitmap(srcBitmap);
            }
            else
            {
                Log.i("printPicture: ","缺少打印纸");
            }
        }
        else
        {
            Log.i("printPicture: ","打印机未连接");
        }
    }

    /**
     * 描述
     * 断开打印机连接，*/

    public void disconnectPrinter() {

        // Only the controller is closed; dev, usbStatus and isPaper keep their values, so the
        // style setters still find a non-null dev afterwards.
        if (getUsbStatus()) {
            usbCtrl.close();
        }
    }

    /**
     * Description: 发送打印图片
     */
    private void printBitmap(Bitmap srcBitmap) {
        if(!getUsbStatus())
        {
            Log.e("Printer","打印机未连接");
            return;
        }
        if (!isPaper) {
            Log.e("Printer","没有打印纸");
            return;
        }
        if (srcBitmap == null) {
            Log.e("Printer","srcBitmap=null");
            return;
        }

        // Images larger than 220 pixels on a side are cut, not scaled, before drawing.
        Bitmap bitmap = cropBitmap(srcBitmap);

        PrintPicture mPrintPicture = new PrintPicture();
        mPrintPicture.initCanvas(bitmap.getWidth(), bitmap.getHeight());
        mPrintPicture.drawImage(0, 0, bitmap);

        // When printDraw returns null the failure is only logged and nothing is sent.
        byte[] sendData = mPrintPicture.printDraw();
        if (sendData == null) {
            Log.d("Printer","sendData == null ...\n");
        }

        if (sendData != null) {
            // 光栅位图命令头：宽度字节数和高度，低位在前
            byte[] cmd = new byte[8];
            cmd[0] = 0x1d;
            cmd[1] = 0x76;
            cmd[2] = 0x30;
            cmd[3] = 0;
            // Width is sent in bytes, eight pixels per byte, split into low and high parts; if
            // getWidth returns 220, 220 / 8 = 27, so cmd[4] is 27 and cmd[5] is 0.
            cmd[4] = (byte) (mPrintPicture.getWidth() / 8 % 256);
            cmd[5] = (byte) (mPrintPicture.getWidth() / 8 / 256);
            cmd[6] = (byte) (mPrintPicture.getLength() % 256);
            cmd[7] = (byte) (mPrintPicture.getLength() / 256);
            // The header must reach the device before the image data; a negative result from
            // sendByte stops here so data is never sent without its header.
            if (usbCtrl.sendByte(cmd, dev) < 0) {

                Log.e("Printer","bulkTranser failed ...\n");
                return;
            }

            if (usbCtrl.sendByte(sendData, dev) < 0) {

                Log.e("Printer","sendData bulkTranser failed ...\n");
                return;
            }
        }

    }

    /**
     * Keeps the top-left corner: a 500 by 100 bitmap becomes 220 by 100, and one already within
     * 220 by 220 keeps its full size.
     */
    private Bitmap cropBitmap(Bitmap srcBitmap) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        int newWidth = w > 220 ? 220 : w;
        int newHeight = h > 220 ? 220 : h;
        return Bitmap.createBitmap(srcBitmap, 0, 0, newWidth, newHeight);
    }

    /**
     * @param lineCount 空行的行数
     */
    public void moveBlankLine(int lineCount)
    {
        if (lineCount > 0 && getUsbStatus()) {
            // Counts above 10 are capped, so 15 feeds only 10 lines; zero or negative counts take
            // the outer else branch and send nothing.
            if (lineCount > 10) {
                lineCount = 10;
            }
            if (isPaper) {
                // Each line is one 0x0A byte, so a count of 3 sends three bytes in one transfer.
                byte[] blankArr = new byte[lineCount];
                for (int i = 1; i <= lineCount; i++) {
                    blankArr[i - 1] = 0x0A;
                }
                usbCtrl.sendByte(blankArr, dev);

            }
            else
            {
                Log.e("moveBlankLine：","没有打印纸");
                return;
            }

        }
        else
        {
            Log.e("moveBlankLine：","打印机未连接");
            return;
        }
    }

    private void cleanCache() {
        byte[] CleanCache_cmd = {0x1b, '6', '\0'};
        usbCtrl.sendByte(CleanCache_cmd, dev);
    }

    //对齐0：左  1：中 2：右
    public void setAlign(int align) {
        byte nType = '\0';
        byte[] LaserAlign_cmd = new byte[3];
        LaserAlign_cmd[0] = 27;
        LaserAlign_cmd[1] = 97;
        // ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT map to 0, 1 and 2; any other value is sent as
        // 0, the same as left.
        switch (align) {
            case ALIGN_LEFT:
                nType = 0;
                break;
            case ALIGN_CENTER:
                nType = 1;
                break;
            case ALIGN_RIGHT:
                nType = 2;
                break;
            default:
                nType = 0;
        }
        LaserAlign_cmd[2] = nType;
        if (usbCtrl != null && null != dev) {
            usbCtrl.sendByte(LaserAlign_cmd, dev);
        }

    }

}
