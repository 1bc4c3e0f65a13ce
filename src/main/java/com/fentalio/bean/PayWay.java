package com.fentalio.bean;

/**
 * 办卡、充值单据的支付明细
 */
public class PayWay {
    private String payWay;
    private double payAmt;

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public double getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(double payAmt) {
        this.payAmt = payAmt;
    }
}
