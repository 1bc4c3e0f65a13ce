/*
 * Plain holder for one bank-card transaction result. The response code and text, transaction name,
 * amount, merchant order number, reference number and voucher number are all kept as strings, and
 * the setters do no checks.
 */
package com.fentalio.pos;

/**
 * 银行卡交易结果
 */
public class UMSTransData {
    /**
     * 应答码，"00" 为成功
     */
    private String resCode;
    /**
     * 应答描述
     */
    private String resDesc;
    /**
     * 交易名称
     */
    private String transChnName;
    /**
     * 金额（分）
     */
    private String amt;
    /**
     * 商户订单号
     */
    private String extOrderNo;
    /**
     * 参考号
     */
    private String refNo;
    /**
     * 凭证号
     */
    private String traceNo;

    /**
     * Compare with the string "00" to test for success; the value is null until set.
     */
    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResDesc() {
        return resDesc;
    }

    public void setResDesc(String resDesc) {
        this.resDesc = resDesc;
    }

    public String getTransChnName() {
        return transChnName;
    }

    public void setTransChnName(String transChnName) {
        this.transChnName = transChnName;
    }

    /**
     * The amount is a string in fen, so 12.34 yuan arrives as "1234" and must be divided by 100
     * before it is shown in yuan.
     */
    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getExtOrderNo() {
        return extOrderNo;
    }

    public void setExtOrderNo(String extOrderNo) {
        this.extOrderNo = extOrderNo;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }
}
