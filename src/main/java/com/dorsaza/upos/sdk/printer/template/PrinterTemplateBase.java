package com.dorsaza.upos.sdk.printer.template;

import android.content.Context;

/**
 * 打印模板基类，持有创建它的 Context
 */
public abstract class PrinterTemplateBase implements PrinterTemplate {
    protected final Context context;

    protected PrinterTemplateBase(Context context) {
        this.context = context;
    }
}
