/*
 * Hands the intent's "response" string extra to the callback given at construction; the extra is
 * null if the broadcast does not carry it.
 */
package com.fentalio.sunmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收支付服务的结果广播 sunmi.payment.action.result，把结果 JSON 交给回调
 */
public class ResultReceiver extends BroadcastReceiver {
    private final ResultCallback callback;

    public ResultReceiver(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // callback is called without a null check, so it must be non-null.
        callback.callback(intent.getStringExtra("response"));
    }

    public interface ResultCallback {
        void callback(String resultData);
    }
}
