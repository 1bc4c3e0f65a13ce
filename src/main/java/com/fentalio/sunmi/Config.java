/*
 * Cashier options for a payment request; Request holds one instance in its config field.
 */
package com.fentalio.sunmi;

/**
 * 收银台参数：是否显示过程和结果页、是否打印小票
 */
public class Config {
    public boolean processDisplay;
    public boolean resultDisplay;
    public boolean printTicket;
    public String printIdType;
    public String remarks;
}
