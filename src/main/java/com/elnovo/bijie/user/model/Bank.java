/*
 * Holds one branch as two strings, its name and its number, as found in the result list of
 * BankRoot; nothing here checks either value.
 */
package com.elnovo.bijie.user.model;

/**
 * 开户支行(/bindCard/getOpenBankNo.html的result)
 */
public class Bank {

    private String bankName;// 支行名称
    private String bankNo;// 支行行号

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }
}
