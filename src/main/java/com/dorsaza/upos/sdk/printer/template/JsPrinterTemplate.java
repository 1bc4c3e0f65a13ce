package com.dorsaza.upos.sdk.printer.template;

import android.content.Context;

/**
 * JS 打印模板
 */
public class JsPrinterTemplate extends PrinterTemplateBase {

    public JsPrinterTemplate(Context context) {
        super(context);
    }
}
