package com.fentalio.pos;

/**
 * 银商收款应用返回的 result：resultCode 为 "0" 时调用成功，交易结果在 transData
 */
public class UMSData {
    private String resultCode;
    private String resultMsg;
    private UMSTransData transData;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public UMSTransData getTransData() {
        return transData;
    }

    public void setTransData(UMSTransData transData) {
        this.transData = transData;
    }
}
