/*
 * Prints a receipt on a paired Bluetooth printer that the user picks. listBluetoothDevice builds
 * the text on the caller's thread, then lists the bonded devices on the UI thread. Tapping a
 * device starts a new thread that opens a socket, writes the text as GBK and closes the socket
 * again. No connection is kept between prints, and a failure only shows a toast.
 */
package com.fentalio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fentalio.bean.BillPrint;
import com.fentalio.pos.UMSPrintUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙打印：列出已配对的设备，选中的打印机经 SPP 收到小票文本（GBK）。
 */
public class ZiCoxPrinter {
    /**
     * Service UUID passed when the RFCOMM socket is created.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * printType 为 cash 时打印收银小单，否则为办卡、充值小单
     */
    public static void listBluetoothDevice(final Activity activity, BillPrint billPrint, String printType) {
        // Any printType other than cash, null included, goes to buildCardSellText, which labels it
        // a top-up unless it is cardSell.
        final String text = "cash".equals(printType) ? UMSPrintUtils.buildCashText(billPrint)
                : UMSPrintUtils.buildCardSellText(billPrint, printType);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    Toast.makeText(activity, "本机不支持蓝牙", Toast.LENGTH_LONG).show();
                    return;
                }
                // Copied into a list so that the dialog's index which picks the same device that
                // names shows at that position.
                final List<BluetoothDevice> devices = new ArrayList<>(adapter.getBondedDevices());
                if (devices.isEmpty()) {
                    Toast.makeText(activity, "没有已配对的蓝牙打印机", Toast.LENGTH_LONG).show();
                    return;
                }
                String[] names = new String[devices.size()];
                for (int i = 0; i < names.length; i++) {
                    // Each item shows the name and address on two lines; a device with no name
                    // shows "null".
                    names[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
                }
                new AlertDialog.Builder(activity)
                        .setTitle("选择蓝牙打印机")
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // connect and write block, so they run off the UI thread; each tap
                                // starts its own thread and socket.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        print(activity, devices.get(which), text);
                                    }
                                }).start();
                            }
                        })
                        .show();
            }
        });
    }

    private static void print(final Activity activity, BluetoothDevice device, String text) {
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            OutputStream out = socket.getOutputStream();
            // The whole receipt goes out in one write; GBK gives two bytes for each Chinese
            // character.
            out.write(text.getBytes("GBK"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // This runs on the worker thread, so the toast is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "蓝牙打印失败", Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // The socket is closed in every case, also after a failed connect; errors on close are
            // only logged.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
