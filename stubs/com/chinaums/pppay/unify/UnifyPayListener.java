// Plain stand-in for the UMS app-pay SDK (billing), which no registry serves: only the members this app calls.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
