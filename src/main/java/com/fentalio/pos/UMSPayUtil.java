package com.fentalio.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

/**
 * 银商 POS 终端的银行卡交易：启动终端上的收款应用，结果回到调用者的 onActivityResult
 * （REQUEST_CODE，data 的 "result" 为 UMSData 的 JSON）。
 */
public class UMSPayUtil {
    public static final String UMS_PACKAGE = "com.ums.tss.mastercontrol";
    public static final String ACTION_TRANS = "com.ums.tss.mastercontrol.TRANS";
    public static final int REQUEST_CODE = 1000;
    private static final String APP_NAME = "银行卡收款";

    private static Intent transIntent() {
        return new Intent(ACTION_TRANS).setPackage(UMS_PACKAGE);
    }

    /**
     * 装有收款应用的即为银商终端
     */
    public static boolean isUMS(Context context) {
        return context.getPackageManager().resolveActivity(transIntent(), 0) != null;
    }

    /**
     * 消费
     */
    public static void doConsume(Activity activity, String amt, String extOrderNo) {
        JSONObject transData = new JSONObject();
        transData.put("amt", amt);
        transData.put("extOrderNo", extOrderNo);
        callTrans(activity, "消费", transData);
    }

    /**
     * 消费撤销
     */
    public static void doCancel(Activity activity, String amt, String orgTraceNo) {
        JSONObject transData = new JSONObject();
        transData.put("amt", amt);
        transData.put("orgTraceNo", orgTraceNo);
        callTrans(activity, "撤销", transData);
    }

    /**
     * 退货
     */
    public static void doRefund(Activity activity, String amt, String refNo, String date, String extOrderNo) {
        JSONObject transData = new JSONObject();
        transData.put("amt", amt);
        transData.put("refNo", refNo);
        transData.put("date", date);
        transData.put("extOrderNo", extOrderNo);
        callTrans(activity, "退货", transData);
    }

    private static void callTrans(Activity activity, String transId, JSONObject transData) {
        transData.put("appId", activity.getPackageName());
        Intent intent = transIntent();
        intent.putExtra("appName", APP_NAME);
        intent.putExtra("transId", transId);
        intent.putExtra("transData", transData.toJSONString());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void showMsg(Activity activity, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
