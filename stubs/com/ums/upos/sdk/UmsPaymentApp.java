// Plain stand-in for the bank-card payment app of a UMS POS terminal (a device app, billing): it takes no money.
// answer() builds the result Intent the app would return for a transaction Intent: declined ("51"),
// unless a test's own call to setApprovedForTest(true) makes it approve ("00").
package com.ums.upos.sdk;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class UmsPaymentApp {
    private static volatile boolean approvedForTest;

    public static void setApprovedForTest(boolean approved) {
        approvedForTest = approved;
    }

    public static Intent answer(Intent request) throws JSONException {
        JSONObject asked = new JSONObject(request.getStringExtra("transData"));
        JSONObject transData = new JSONObject();
        transData.put("amt", asked.optString("amt"));
        transData.put("extOrderNo", asked.optString("extOrderNo"));
        if (approvedForTest) {
            transData.put("resCode", "00");
            transData.put("resDesc", "交易成功");
            // The transaction name the app compares against, as the app reads it.
            transData.put("transChnName", "");
            transData.put("refNo", "000000000001");
            transData.put("traceNo", "000001");
        } else {
            transData.put("resCode", "51");
            transData.put("resDesc", "交易拒绝");
            transData.put("transChnName", request.getStringExtra("transId"));
        }
        JSONObject result = new JSONObject();
        result.put("resultCode", "0");
        result.put("resultMsg", "调用成功");
        result.put("transData", transData);
        return new Intent().putExtra("result", result.toString());
    }
}
