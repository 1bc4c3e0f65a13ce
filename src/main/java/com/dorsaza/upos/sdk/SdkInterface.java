package com.dorsaza.upos.sdk;

/**
 * SDK 公共定义
 */
public interface SdkInterface {

    /**
     * 打印模板的实现方式：原生或 JS
     */
    enum TemplateClass {
        NATIVE, JS
    }
}
