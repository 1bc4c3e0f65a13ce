// Small working replacement for the Sunmi external printer library (com.sunmi.externalprinterlibrary), which no registry serves: only the members this app calls.
package com.sunmi.externalprinterlibrary.api;

public interface ConnectCallback {
    void onSuccess();

    void onFailed();
}
