package com.fentalio.gprinter;

/**
 * 打印机指令集：票据 ESC、标签 TSC、CPCL
 */
public enum PrinterCommand {
    ESC, TSC, CPCL
}
