/*
 * Opens a cash drawer by sending a system broadcast whose action is chosen from the device's
 * Android release string. Nothing is returned, so an unsupported release shows up only in the log.
 */
package com.renlelor.sdk.cashbox;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * 钱箱类
 *
 */
public class CashBox {

    private static final String TAG = "CashBox";
    private Context mContext;

    public CashBox(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 打开收银箱
     */
    public void openCashBox() {
        // Matching is on the exact release string. A release such as "7.1.1" or "5.1" falls to the
        // default branch, and no broadcast is sent.
        switch (Build.VERSION.RELEASE) {
            case "7.1":
                Log.i(TAG, " 7.1");
                Intent intent = new Intent("com.bozz.open_cash_box");
                mContext.sendBroadcast(intent);
                Log.i("opencashbox: ", "7.1");
                break;
            case "5.1.1":
                Log.i(TAG, " 5.1.1");
                Intent intent2 = new Intent("com.android.intent.OpenCB");
                mContext.sendBroadcast(intent2);
                Log.i("opencashbox: ", "5.1.1");
                break;
            default:
                Log.i("opencashbox: ", "open failed");
                break;
        }
    }
}
