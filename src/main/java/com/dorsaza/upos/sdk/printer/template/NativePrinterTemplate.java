package com.dorsaza.upos.sdk.printer.template;

import android.content.Context;

/**
 * 原生打印模板
 */
public class NativePrinterTemplate extends PrinterTemplateBase {

    public NativePrinterTemplate(Context context) {
        super(context);
    }
}
