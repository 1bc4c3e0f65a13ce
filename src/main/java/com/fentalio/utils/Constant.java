/*
 * String keys for three supported USB printer models, and the request code named for scanning.
 */
package com.fentalio.utils;

/**
 * Constant Data
 */

public class Constant {
    public static final String PRINT_USB_GP = "gp";
    public static final String PRINT_USB_HPRT = "hprt";
    public static final String PRINT_USB_SUNMI_NT = "sunmi_nt210";

    /**
     * 请求码
     */
    public static final int REQUEST_CODE_SCAN = 8001;

}
