/*
 * Holds the payment channel and the payment data string returned when the server creates a renewal
 * order; both stay null until set.
 */
package com.fentalio.pos.bean;

/**
 * 软件续费单：支付渠道和服务端下单返回的支付数据
 */
public class Bill {
    private String payChannel;
    private String payData;

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }
}
