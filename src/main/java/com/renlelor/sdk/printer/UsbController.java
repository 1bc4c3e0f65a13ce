/*
 * Talks to one USB printer at a time. getDev finds a device by vendor and product id, and
 * getPermission asks the user for access. sendMsg, sendByte and revByte each go through open,
 * which keeps the connection when the device is the same or else closes the old one and claims an
 * interface on the new one. open sets openedDevice, connection, usbInterface and outEndpoint
 * together, and close clears the connection and device.
 */
package com.renlelor.sdk.printer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * USB 打印机通讯：按 VID/PID 找设备、申请权限，批量端点发送数据，打印机类请求读状态。
 * 连接在第一次收发时打开，close 释放。
 */
public class UsbController {
    private static final String TAG = "UsbController";
    public static final String ACTION_USB_PERMISSION = "com.renlelor.sdk.printer.USB_PERMISSION";
    /**
     * USB 打印机类请求 GET_PORT_STATUS，应答一字节：0x20 缺纸、0x10 联机、0x08 无错
     */
    private static final int GET_PORT_STATUS = 1;
    /**
     * Timeout in milliseconds for each bulk and control transfer.
     */
    private static final int TIMEOUT = 3000;

    private final Activity activity;
    private final UsbManager usbManager;
    private UsbDevice openedDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;

    public UsbController(Activity activity) {
        this.activity = activity;
        usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
    }

    /**
     * 已连接设备中按出产商、产品 ID 查找
     */
    public UsbDevice getDev(int vid, int pid) {
        // The first match in the manager's device list is returned; null if none matches.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vid && device.getProductId() == pid) {
                return device;
            }
        }
        return null;
    }

    public boolean isHasPermission(UsbDevice dev) {
        return dev != null && usbManager.hasPermission(dev);
    }

    /**
     * 没有权限时向用户申请；dev 为 null 时不做什么
     */
    public void getPermission(UsbDevice dev) {
        if (dev != null && !usbManager.hasPermission(dev)) {
            // The user's answer is broadcast with action ACTION_USB_PERMISSION; this class does
            // not listen for it.
            PendingIntent intent = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(dev, intent);
        }
    }

    private boolean open(UsbDevice dev) {
        if (dev == null) {
            return false;
        }
        // An open connection to the same device is reused, so repeated sends skip claiming again.
        if (connection != null && dev.equals(openedDevice)) {
            return true;
        }
        // Any connection to a different device is released before the new one is tried.
        close();
        if (!usbManager.hasPermission(dev) || dev.getInterfaceCount() == 0) {
            return false;
        }
        // Interface 0 is the fallback when no interface has the printer class.
        usbInterface = dev.getInterface(0);
        for (int i = 0; i < dev.getInterfaceCount(); i++) {
            if (dev.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                usbInterface = dev.getInterface(i);
                break;
            }
        }
        outEndpoint = null;
        // The last bulk OUT endpoint found is used; without one the device is not opened.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                outEndpoint = endpoint;
            }
        }
        UsbDeviceConnection opened = outEndpoint == null ? null : usbManager.openDevice(dev);
        // If the claim fails, the connection opened here is closed, and connection stays null from
        // the earlier close.
        if (opened == null || !opened.claimInterface(usbInterface, true)) {
            Log.e(TAG, "open failed: " + dev.getDeviceName());
            if (opened != null) {
                opened.close();
            }
            return false;
        }
        // State is set only after a successful claim, so a non-null connection means usbInterface
        // and outEndpoint belong to it.
        connection = opened;
        openedDevice = dev;
        return true;
    }

    /**
     * 按 charset 编码发送文字；不认识的编码用系统默认编码
     */
    public void sendMsg(String msg, String charset, UsbDevice dev) {
        byte[] bytes;
        try {
            bytes = msg.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "unsupported charset: " + charset);
            // getBytes() without an argument uses the platform default charset.
            bytes = msg.getBytes();
        }
        // The byte count or -1 from sendByte is not passed back to the caller.
        sendByte(bytes, dev);
    }

    /**
     * 发送原始数据，返回发送的字节数，失败为 -1
     */
    public int sendByte(byte[] bytes, UsbDevice dev) {
        if (bytes == null || !open(dev)) {
            return -1;
        }
        // Data goes out in chunks of at most 1024 bytes; 2500 bytes go as 1024, 1024 and 452.
        for (int offset = 0; offset < bytes.length; offset += 1024) {
            int length = Math.min(1024, bytes.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(bytes, offset, chunk, 0, length);
            // A negative result stops the loop at once, so chunks sent before it have already
            // reached the printer.
            if (connection.bulkTransfer(outEndpoint, chunk, length, TIMEOUT) < 0) {
                return -1;
            }
        }
        return bytes.length;
    }

    /**
     * 读打印机状态字节，失败为 -1
     */
    public int revByte(UsbDevice dev) {
        if (!open(dev)) {
            return -1;
        }
        byte[] status = new byte[1];
        // Device-to-host, class request, interface recipient: the request type for a printer-class
        // status read.
        int requestType = UsbConstants.USB_DIR_IN | UsbConstants.USB_TYPE_CLASS | 0x01; // interface recipient
        // wIndex carries the interface id, and exactly one byte is expected back.
        int read = connection.controlTransfer(requestType, GET_PORT_STATUS, 0, usbInterface.getId(), status, 1, TIMEOUT);
        // Masking keeps the result in 0..255, so a status byte of 0x98 comes back as 152 and not
        // as a negative value.
        return read == 1 ? status[0] & 0xFF : -1;
    }

    public void close() {
        if (connection != null) {
            // The interface was claimed on this connection, so it is released before the
            // connection is closed.
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        // usbInterface and outEndpoint are left set; open overwrites both before they are used
        // again.
        connection = null;
        openedDevice = null;
    }
}
