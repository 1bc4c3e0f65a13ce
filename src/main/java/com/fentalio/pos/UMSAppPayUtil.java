package com.fentalio.pos;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.fentalio.pos.bean.Bill;

/**
 * 银商 App 支付：软件续费，结果以 JSON 交给调用者（UMSPayInterface）
 */
public class UMSAppPayUtil {
    /**
     * 支付成功的结果码
     */
    public static final String CODE_SUCCESS = "0000";
    private static UMSAppPayUtil instance;

    public static synchronized UMSAppPayUtil getInstance() {
        if (instance == null) {
            instance = new UMSAppPayUtil();
        }
        return instance;
    }

    /**
     * activity 须实现 UMSPayInterface
     */
    public void payForSoftwareRenew(Activity activity, Bill bill) {
        final UMSPayInterface callback = (UMSPayInterface) activity;
        UnifyPayRequest request = new UnifyPayRequest();
        request.payChannel = bill.getPayChannel();
        request.payData = bill.getPayData();
        UnifyPayPlugin plugin = UnifyPayPlugin.getInstance(activity);
        plugin.setListener(new UnifyPayListener() {
            @Override
            public void onResult(String resultCode, String resultInfo) {
                JSONObject result = new JSONObject();
                result.put("resultCode", resultCode);
                result.put("resultInfo", resultInfo);
                if (CODE_SUCCESS.equals(resultCode)) {
                    callback.payForSoftwareRenewSuccess(result.toJSONString());
                } else {
                    callback.payForSoftwareRenewFailed(result.toJSONString());
                }
            }
        });
        plugin.sendPayRequest(request);
    }
}
