package com.fentalio.bean;

/**
 * 办卡、充值单据上的账户
 */
public class AccountEx {
    private String name;
    private String balance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
