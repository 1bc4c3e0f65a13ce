// Small working replacement for the Sunmi external printer library (com.sunmi.externalprinterlibrary), which no registry serves: only the members this app calls.
package com.sunmi.externalprinterlibrary.api;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.nio.charset.Charset;

public class SunmiPrinterApi {

    private static final int CHUNK = 1024;
    private static final int TIMEOUT = 3000;

    private static SunmiPrinterApi instance;

    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;

    private SunmiPrinterApi() {
    }

    public static synchronized SunmiPrinterApi getInstance() {
        if (instance == null) {
            instance = new SunmiPrinterApi();
        }
        return instance;
    }

    // Connects to the first USB device with a printer-class interface
    public void connectPrinter(Context context, SunmiPrinter printer, ConnectCallback callback)
            throws PrinterException {
        boolean ok = open(context);
        if (callback != null) {
            if (ok) {
                callback.onSuccess();
            } else {
                callback.onFailed();
            }
        }
    }

    private synchronized boolean open(Context context) {
        if (context == null) {
            return false;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || manager.getDeviceList() == null) {
            return false;
        }
        UsbDevice device = null;
        UsbInterface intf = null;
        for (UsbDevice d : manager.getDeviceList().values()) {
            for (int i = 0; i < d.getInterfaceCount(); i++) {
                if (d.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    device = d;
                    intf = d.getInterface(i);
                    break;
                }
            }
            if (device != null) {
                break;
            }
        }
        if (device == null || !manager.hasPermission(device)) {
            return false;
        }
        UsbEndpoint out = null;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                    && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                out = ep;
                break;
            }
        }
        if (out == null) {
            return false;
        }
        UsbDeviceConnection conn = manager.openDevice(device);
        if (conn == null) {
            return false;
        }
        if (!conn.claimInterface(intf, true)) {
            conn.close();
            return false;
        }
        close();
        connection = conn;
        usbInterface = intf;
        outEndpoint = out;
        return true;
    }

    private void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
        usbInterface = null;
        outEndpoint = null;
    }

    public synchronized boolean isConnected() throws PrinterException {
        return connection != null;
    }

    public synchronized void disconnectPrinter(Context context) throws PrinterException {
        if (connection == null) {
            throw new PrinterException("printer not connected");
        }
        close();
    }

    // Sends text as GBK bytes
    public void printText(String text) throws PrinterException {
        write(text == null ? new byte[0] : text.getBytes(Charset.forName("GBK")));
    }

    // ESC E n
    public void enableBold(boolean enable) throws PrinterException {
        write(new byte[] {0x1B, 0x45, (byte) (enable ? 1 : 0)});
    }

    // Sends raw bytes in chunks of at most 1024 bytes
    private synchronized void write(byte[] data) throws PrinterException {
        if (connection == null) {
            throw new PrinterException("printer not connected");
        }
        for (int off = 0; off < data.length; off += CHUNK) {
            int len = Math.min(CHUNK, data.length - off);
            byte[] chunk = new byte[len];
            System.arraycopy(data, off, chunk, 0, len);
            connection.bulkTransfer(outEndpoint, chunk, len, TIMEOUT);
        }
    }
}
