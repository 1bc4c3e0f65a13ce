// Plain stand-in for Sunmi's payment app service (a card payment app): it does no real payment, it keeps the request and broadcasts an unpaid answer unless a test says otherwise.
package com.sunmi.payment;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/** Payment service that never takes money. */
public class PaymentService {
    private static final PaymentService INSTANCE = new PaymentService();
    private static volatile String lastRequest;
    private static volatile boolean paidForTest;

    private volatile Context context;

    public interface PaymentCallback {
        void callFail();
        void callSuccess();
    }

    private PaymentService() {
    }

    public static PaymentService getInstance() {
        return INSTANCE;
    }

    /** Last request passed to callPayment, or null. */
    public static String getLastRequest() {
        return lastRequest;
    }

    /** Makes later answers report a successful payment when paid is true. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void callPayment(String request, PaymentCallback callback) {
        Context ctx = context;
        if (ctx == null) {
            if (callback != null) {
                callback.callFail();
            }
            return;
        }
        lastRequest = request;
        if (callback != null) {
            callback.callSuccess();
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("resultCode", paidForTest ? "T00" : "-1");
            answer.put("resultMsg", paidForTest ? "交易成功" : "未支付");
            try {
                JSONObject req = new JSONObject(request == null ? "" : request);
                for (String key : new String[] {"orderId", "amount", "transType"}) {
                    if (req.has(key)) {
                        answer.put(key, req.get(key));
                    }
                }
            } catch (JSONException e) {
                // Request is not JSON: answer without the copied fields.
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent("sunmi.payment.action.result");
        intent.putExtra("response", answer.toString());
        ctx.sendBroadcast(intent);
    }
}
