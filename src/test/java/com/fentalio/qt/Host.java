package com.fentalio.qt;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fentalio.pos.UMSPayUtil;
import com.renlelor.advertise.CustomerDisplayService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import woyou.aidlservice.jiuiv5.T2PrinterService;

/**
 * The host's part for tests and the start example: stand-in devices that Robolectric lacks, and what
 * they received. Use with {@code @Config(shadows = Host.PrinterConnection.class)}, and
 * {@link PrinterDevice} beside it for a Bluetooth printer.
 */
public final class Host {
    public static final Charset GBK = Charset.forName("GBK");
    private static final ByteArrayOutputStream usbReceived = new ByteArrayOutputStream();
    private static final List<BluetoothSocket> bluetoothSockets = Collections.synchronizedList(new ArrayList<BluetoothSocket>());
    private static ByteArrayOutputStream bluetoothReceived;
    /** The status byte the USB printer answers GET_PORT_STATUS with; 0x20 is paper out. */
    public static volatile int printerStatus = 0x18;

    private Host() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A USB device with one interface of the given class and a bulk OUT endpoint. */
    public static UsbDevice usbDevice(String name, int vendorId, int productId, int interfaceClass) {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", interfaceClass, 1, 2);
        usbInterface.setEndpoints(new Parcelable[]{out});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    public static UsbDevice attachUsb(UsbDevice device, boolean permission) {
        shadowOf((UsbManager) app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    public static UsbDevice gpPrinter() {
        return usbDevice("/dev/bus/usb/001/002", 1137, 85, UsbConstants.USB_CLASS_PRINTER);
    }

    public static UsbDevice zxmPrinter() {
        return usbDevice("/dev/bus/usb/001/003", 7358, 2563, UsbConstants.USB_CLASS_PRINTER);
    }

    /** Everything the USB printers received so far, decoded as GBK, after the writers have settled. */
    public static String usbText() {
        return settled(usbReceived);
    }

    /** Everything the USB printers received so far, as raw bytes, after the writers have settled. */
    public static byte[] usbBytes() {
        return settledBytes(usbReceived);
    }

    public static void clearUsb() {
        synchronized (usbReceived) {
            usbReceived.reset();
        }
    }

    public static T2PrinterService bindT2() {
        T2PrinterService service = new T2PrinterService();
        // The intent MainActivity binds with, as its literals read.
        Intent intent = new Intent().setPackage("").setAction("");
        shadowOf((android.app.Application) app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("woyou.aidlservice.jiuiv5", "T2PrinterService"), service);
        return service;
    }

    public static CustomerDisplayService bindCustomerDisplay() {
        CustomerDisplayService service = new CustomerDisplayService();
        Intent intent = new Intent("com.renlelor.aidl").setPackage("com.renlelor.advertise");
        shadowOf((android.app.Application) app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.renlelor.advertise", "AIDLService"), service);
        return service;
    }

    /**
     * Pairs one Bluetooth printer; what it receives over SPP collects in {@code received}. Needs
     * {@link PrinterDevice} among the shadows.
     */
    public static BluetoothDevice pairBluetoothPrinter(String name, ByteArrayOutputStream received) {
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        bluetoothReceived = received;
        bluetoothSockets.clear();
        return device;
    }

    /** How many connections the paired Bluetooth printer has had. */
    public static int bluetoothConnections() {
        return bluetoothSockets.size();
    }

    /**
     * Waits (5 s at most) until the paired Bluetooth printer has had {@code connections} connections,
     * all closed and all their bytes received; returns what it received.
     */
    public static String awaitBluetooth(int connections) throws IOException {
        for (int waited = 0; waited < 5000 && !bluetoothDone(connections); waited += 10) {
            sleep(10);
        }
        return settled(bluetoothReceived);
    }

    private static boolean bluetoothDone(int connections) throws IOException {
        synchronized (bluetoothSockets) {
            if (bluetoothSockets.size() < connections) {
                return false;
            }
            for (BluetoothSocket socket : bluetoothSockets) {
                ShadowBluetoothSocket shadow = Shadow.extract(socket);
                if (!"CLOSED".equals(ReflectionHelpers.<Object>getField(shadow, "state").toString())
                        || shadow.getOutputStreamSink().available() > 0) {
                    return false;
                }
            }
            return true;
        }
    }

    public static WebView webView(View view) {
        return find(view, WebView.class);
    }

    /** The first view of the given type in the tree under {@code view}. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Installs the UMS terminal's payment app: the device then counts as a UMS terminal. */
    public static void installUmsPaymentApp() {
        ResolveInfo paymentApp = new ResolveInfo();
        paymentApp.activityInfo = new ActivityInfo();
        paymentApp.activityInfo.packageName = UMSPayUtil.UMS_PACKAGE;
        paymentApp.activityInfo.name = "PaymentActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(UMSPayUtil.ACTION_TRANS).setPackage(UMSPayUtil.UMS_PACKAGE), paymentApp);
    }

    /** Runs the main looper's tasks due within the given time. */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Copies what a device's pipe receives into {@code into}, on a thread of its own, until the pipe closes. */
    public static void drain(final InputStream pipe, final ByteArrayOutputStream into) {
        Thread drain = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[512];
                while (true) {
                    try {
                        // A blocked pipe read only wakes once a second; polling keeps up with the writer.
                        int available = pipe.available();
                        if (available == 0) {
                            sleep(2);
                            continue;
                        }
                        int n = pipe.read(buffer, 0, Math.min(available, buffer.length));
                        synchronized (into) {
                            into.write(buffer, 0, n);
                        }
                    } catch (IOException e) {
                        return; // the device closed the pipe
                    }
                }
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    /** What {@code received} holds once it has stopped growing, decoded as GBK; control bytes show as '·'. */
    public static String settled(ByteArrayOutputStream received) {
        return new String(settledBytes(received), GBK).replaceAll("[\\x00-\\x09\\x0B-\\x1F\\x7F]", "·");
    }

    /** What {@code received} holds once it has stopped growing. */
    public static byte[] settledBytes(ByteArrayOutputStream received) {
        idle(Duration.ZERO);
        long size = -1;
        for (int stable = 0; stable < 5; stable = size == received.size() ? stable + 1 : 0) {
            size = received.size();
            sleep(20);
        }
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** A Bluetooth device that gives each connection a socket of its own, as a device does. */
    @Implements(BluetoothDevice.class)
    public static class PrinterDevice extends ShadowBluetoothDevice {
        @Override
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            drain(shadowOf(socket).getOutputStreamSink(), bluetoothReceived);
            bluetoothSockets.add(socket);
            return socket;
        }
    }

    /** A USB connection whose printer output is kept and whose port status is {@link #printerStatus}. */
    @Implements(UsbDeviceConnection.class)
    public static class PrinterConnection extends ShadowUsbDeviceConnection {
        @Override
        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            boolean claimed = super.claimInterface(intf, force);
            drain(getOutgoingDataStream(), usbReceived);
            return claimed;
        }

        @Override
        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (length > 0 && (requestType & UsbConstants.USB_DIR_IN) != 0) {
                buffer[0] = (byte) printerStatus;
            }
            return length;
        }
    }
}
