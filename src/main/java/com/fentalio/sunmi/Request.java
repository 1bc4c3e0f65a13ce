/*
 * Public fields of a payment request; amount is a long in fen, so 12.50 yuan is 1250.
 */
package com.fentalio.sunmi;

/**
 * 发给支付服务的交易请求，以 JSON 传递；amount 单位为分
 */
public class Request {
    public String appType;
    public String appId;
    public String transType;
    public long amount;
    public String orderId;
    public String businessId;
    public String oriOrderId;
    public Config config;
}
