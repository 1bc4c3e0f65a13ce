// Plain stand-in for the UMS app-pay SDK (billing), which no registry serves: it takes no money.
// Every request is answered "1000" (not paid) on the main looper; only a test's own call to
// setPaidForTest(true) makes it answer "0000" (paid).
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();
    private static volatile boolean paidForTest;
    private static volatile UnifyPayRequest lastRequest;
    private UnifyPayListener listener;

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static UnifyPayRequest getLastRequest() {
        return lastRequest;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        lastRequest = request;
        final UnifyPayListener answerTo = listener;
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answerTo != null) {
                    answerTo.onResult(paid ? "0000" : "1000", paid ? "支付成功" : "未支付");
                }
            }
        });
    }
}
