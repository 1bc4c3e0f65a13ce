/*
 * At start-up, initialises the preferences store, the toast helper and the payment service in that
 * order, then sets isSunmiPay to mark the payment service as ready.
 */
package com.fentalio.qt;

import android.app.Application;

import com.fentalio.utils.PreferencesUtils;
import com.hjq.toast.ToastUtils;
import com.sunmi.payment.PaymentService;

/**
 * 应用：准备配置、提示和支付服务
 */
public class App extends Application {

    /**
     * 支付服务已初始化，MainActivity 据此接收支付结果广播
     */
    public static boolean isSunmiPay;

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesUtils.init(this);
        ToastUtils.init(this);
        PaymentService.getInstance().init(this);
        isSunmiPay = true;
    }
}
