package com.dorsaza.upos.sdk.printer.template;

/**
 * 打印模板
 */
public interface PrinterTemplate {
}
