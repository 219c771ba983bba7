/*
 * Holds a bank's name with two ints fixed at construction, bankIoc and bankCode; there are no
 * setters, so an instance never changes once built.
 */
package com.elnovo.bijie.user.model;

/**
 * 绑卡时可选的银行：名称、图标、银行代码
 */
public class BankModel {

    private String name;
    private int bankIoc;
    private int bankCode;

    public BankModel(String name, int bankIoc, int bankCode) {
        this.name = name;
        this.bankIoc = bankIoc;
        this.bankCode = bankCode;
    }

    public String getName() {
        return name;
    }

    public int getBankIoc() {
        return bankIoc;
    }

    public int getBankCode() {
        return bankCode;
    }
}
