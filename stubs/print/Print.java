// Small working replacement for the HPRT printer SDK (print.Print), which no registry serves: only the members this app calls.
package print;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.nio.charset.Charset;

public class Print {

    private static final int CHUNK = 1024;
    private static final int TIMEOUT = 3000;

    private static UsbDeviceConnection connection;
    private static UsbInterface usbInterface;
    private static UsbEndpoint outEndpoint;

    // Opens the USB printer; 0 on success, -1 on failure
    public static synchronized int PortOpen(Context context, UsbDevice device) {
        if (context == null || device == null) {
            return -1;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || !manager.hasPermission(device)) {
            return -1;
        }
        if (device.getInterfaceCount() == 0) {
            return -1;
        }
        UsbInterface intf = device.getInterface(0);
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                intf = device.getInterface(i);
                break;
            }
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
            return -1;
        }
        UsbDeviceConnection conn = manager.openDevice(device);
        if (conn == null) {
            return -1;
        }
        if (!conn.claimInterface(intf, true)) {
            conn.close();
            return -1;
        }
        PortClose();
        connection = conn;
        usbInterface = intf;
        outEndpoint = out;
        return 0;
    }

    public static synchronized boolean PortClose() {
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
            connection.close();
        }
        connection = null;
        usbInterface = null;
        outEndpoint = null;
        return true;
    }

    // Sends text as GBK bytes
    public static int PrintText(String text) throws Exception {
        return WriteData(text == null ? new byte[0] : text.getBytes(Charset.forName("GBK")));
    }

    // Sends raw bytes in chunks of at most 1024 bytes
    public static synchronized int WriteData(byte[] data) throws Exception {
        if (connection == null || outEndpoint == null) {
            throw new Exception("port not open");
        }
        if (data == null) {
            return 0;
        }
        for (int off = 0; off < data.length; off += CHUNK) {
            int len = Math.min(CHUNK, data.length - off);
            byte[] chunk = new byte[len];
            System.arraycopy(data, off, chunk, 0, len);
            connection.bulkTransfer(outEndpoint, chunk, len, TIMEOUT);
        }
        return 0;
    }
}
