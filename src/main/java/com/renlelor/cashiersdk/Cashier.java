/*
 * Binds to a remote AIDL service in another app and sends it order display commands as Info
 * messages. init stores the context and starts binding. The connection callback fills in the
 * MessageCenter proxy and the bound flag, which every send method checks before building a
 * message. Each public send method turns the pay URL into a 250x250 QR bitmap, tags the message
 * with an action and status, and passes it through addInfo. When not bound, a send only restarts
 * the bind and shows a toast, so the caller must call again later. disconnect unbinds.
 */
package com.renlelor.cashiersdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.renlelor.aidlservice.Info;
import com.renlelor.aidlservice.MessageCenter;

public class Cashier {

    /**
     * Proxy to the remote service; it is null until onServiceConnected runs, and send methods
     * return silently while it is null.
     */
    private static MessageCenter messageCenter;
    /**
     * Info returned by getInfo when the connection was last made.
     */
    private static Info info;
    /**
     * Used for binding, unbinding and toasts, so init must run before any other call.
     */
    private static Context mContext;
    /**
     * True from onServiceConnected until onServiceDisconnected or disconnect; every send method
     * checks it first.
     */
    private static boolean mBound;

    /**
     * mBound is set only in the callback, so a second init while a bind is still pending issues
     * another bindService call.
     */
    public static void init(Context context) {
        mContext = context;
        if (!mBound) {
            attemptToBindService();
        }
    }

    private static ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e("Cashier", "完成绑定aidlserver的AIDLService服务");
            // asInterface wraps the binder as a MessageCenter.
            messageCenter = MessageCenter.Stub.asInterface(service);
            mBound = true;
            if (messageCenter != null) {
                try {
                    // getInfo is a blocking remote call made inside the connection callback; on
                    // RemoteException the trace is only printed and info keeps its old value.
                    info = messageCenter.getInfo();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("Cashier", "无法绑定aidlserver的AIDLService服务");
            // Clearing the flag makes the next send rebind instead of calling the stale proxy.
            mBound = false;
        }
    };

    /**
     * The action plus setPackage address one service in one app, and BIND_AUTO_CREATE starts it if
     * it is not running. The bindService result is ignored, so a failed bind leaves mBound false
     * and the next send tries again.
     */
    private static void attemptToBindService() {
        Intent i = new Intent();
        i.setAction("com.renlelor.aidl");
        i.setPackage("com.renlelor.advertise");
        mContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     *  发送显示二维码指令
     * @param amount 金额
     * @param type 类型
     * @param bitmap bitmap
     */
    private static void addMessage(String amount, String type, Bitmap bitmap) {
        // Not bound: start a bind and ask the user to retry; this message is dropped, not queued.
        if (!mBound) {
            attemptToBindService();
            Toast.makeText(mContext, "当前与服务端处于未连接状态，正在尝试重连，请稍后再试",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (null == messageCenter) {
            return;
        }
        Info msg = new Info();
        msg.setAmount(amount);
        msg.setType(type);
        msg.setBitmap(bitmap);
        msg.setAction("SEND_ORDER");
        msg.setStatus("");
        try {
             Log.e("Cashier", "客户端发送：" + messageCenter.addInfo(msg).toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送显示二维码指令
     * @param payUrl 支付url
     * @param amount 金额
     */
    public static void addMessage(String payUrl, String amount) {
        // The URL check runs before the connection check, so a rejected URL shows its own toast
        // and never triggers a rebind.
        if (!checkPayUrl(payUrl)){
            Toast.makeText(mContext, "支付链接异常", Toast.LENGTH_LONG).show();
            return;
        }
        if (!mBound) {
            attemptToBindService();
            Toast.makeText(mContext, "当前与服务端处于未连接状态，正在尝试重连，请稍后再试",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (null == messageCenter) {
            return;
        }
        Info msg = new Info();
        msg.setAmount(amount);
        // Type "1" goes with a QR bitmap generated here from payUrl, 250 by 250 pixels.
        msg.setType("1");
        msg.setBitmap(ZXingUtils.createQRImage(payUrl, 250, 250));
        msg.setAction("SEND_ORDER");
        msg.setStatus("");
        try {
            // Only the reply's text is used, and only for logging.
            Log.e("Cashier", "客户端发送：" + messageCenter.addInfo(msg).toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送清除二维码指令
     * @param payUrl 支付url
     * @param amount 支付金额
     */
    public static void cancelMessage(String payUrl, String amount) {
        if (!mBound) {
            attemptToBindService();
            Toast.makeText(mContext, "当前与服务端处于未连接状态，正在尝试重连，请稍后再试",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (null == messageCenter) {
            return;
        }
        Info msg = new Info();
        msg.setAmount(amount);
        msg.setType("1");
        msg.setBitmap(ZXingUtils.createQRImage(payUrl, 250, 250));
        // Same fields as addMessage except action CANCEL_ORDER and status cancel; the QR is still
        // rebuilt from payUrl.
        msg.setAction("CANCEL_ORDER");
        msg.setStatus("cancel");
        try {
            Log.e("Cashier", "客户端发送：" + messageCenter.addInfo(msg).toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送清除二维码指令
     * @param amount 金额
     * @param type 类型
     * @param bitmap 二维码图片
     */
    private static void cancelMessage(String amount, String type, Bitmap bitmap) {
        if (!mBound) {
            attemptToBindService();
            Toast.makeText(mContext, "当前与服务端处于未连接状态，正在尝试重连，请稍后再试",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (null == messageCenter) {
            return;
        }
        Info msg = new Info();
        msg.setAmount(amount);
        // Caller supplies type and bitmap directly, skipping QR generation.
        msg.setType(type);
        msg.setBitmap(bitmap);
        msg.setAction("CANCEL_ORDER");
        msg.setStatus("cancel");
        try {
            Log.e("Cashier", "客户端发送：" + messageCenter.addInfo(msg).toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送显示成功页面指令
     * @param payUrl 支付url
     * @param amount 支付金额
     */
    public static void successMessage(String payUrl, String amount) {
        if (!mBound) {
            attemptToBindService();
            Toast.makeText(mContext, "当前与服务端处于未连接状态，正在尝试重连，请稍后再试",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (null == messageCenter) {
            return;
        }
        Info msg = new Info();
        msg.setAmount(amount);
        msg.setType("1");
        msg.setBitmap(ZXingUtils.createQRImage(payUrl, 250, 250));
        // Success uses action SUC_ORDER with status success; amount and QR are built as in
        // addMessage.
        msg.setAction("SUC_ORDER");
        msg.setStatus("success");
        try {
            Log.e("Cashier", "客户端发送：" + messageCenter.addInfo(msg).toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     *  发送显示成功页面指令
     * @param amount 金额
     * @param type 类型
     * @param bitmap 二维码图片
     */
    private static void successMessage(String amount, String type, Bitmap bitmap) {
        if (!mBound) {
            attemptToBindService();
            Toast.makeText(mContext, "当前与服务端处于未连接状态，正在尝试重连，请稍后再试",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (null == messageCenter) {
            return;
        }
        Info msg = new Info();
        msg.setAmount(amount);
        msg.setType(type);
        // The bitmap is passed through as given.
        msg.setBitmap(bitmap);
        msg.setAction("SUC_ORDER");
        msg.setStatus("success");
        try {
            Log.e("Cashier", "客户端发送：" + messageCenter.addInfo(msg).toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除绑定服务
     */
    public static void disconnect() {
        // A second call does nothing; messageCenter stays set, but sends check mBound first and
        // rebind.
        if (mBound) {
            mContext.unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * TODO 合法性校验
     */
    private static boolean checkPayUrl(String payUrl){
        return true;
    }
}
