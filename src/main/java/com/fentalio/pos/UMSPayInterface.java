package com.fentalio.pos;

/**
 * 银商支付结果回调，msg 为 JSON，原样交给页面
 */
public interface UMSPayInterface {
    void payForSoftwareRenewSuccess(String msg);

    void payForSoftwareRenewFailed(String msg);

    void bankConsumeSuccess(String msg);

    void bankConsumeFailed(String msg);

    void bankCancelSuccess(String msg);

    void bankCancelFailed(String msg);

    void bankRefundSuccess(String msg);

    void bankRefundFailed(String msg);
}
