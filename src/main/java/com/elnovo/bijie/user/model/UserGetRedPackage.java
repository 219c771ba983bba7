/*
 * Holds one received red packet as strings: sender mobile, amount, receive time, and the two flags
 * isValid and status. Both flags are compared as text, so a check must test the exact string such
 * as "1", not a number.
 */
package com.elnovo.bijie.user.model;

/**
 * 收到的红包，isValid 1 为已失效，status 0 为未绑卡
 */
public class UserGetRedPackage {
    private String senderMobile;
    /**
     * receiveMoney must be parsed before any sum or comparison.
     */
    private String receiveMoney;
    private String receiveTime;
    private String isValid;
    private String status;

    public String getSenderMobile() {
        return senderMobile;
    }

    public void setSenderMobile(String senderMobile) {
        this.senderMobile = senderMobile;
    }

    public String getReceiveMoney() {
        return receiveMoney;
    }

    public void setReceiveMoney(String receiveMoney) {
        this.receiveMoney = receiveMoney;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
