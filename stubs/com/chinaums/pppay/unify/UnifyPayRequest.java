// Plain stand-in for the UMS app-pay SDK (billing), which no registry serves: only the members this app calls.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
