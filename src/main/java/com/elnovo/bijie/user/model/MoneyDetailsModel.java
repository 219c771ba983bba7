/*
 * Holds one deposit or withdrawal entry entirely as strings, so direction must be compared as text
 * and the amount parsed before any arithmetic.
 */
package com.elnovo.bijie.user.model;

/**
 * 出入金明细的一条
 */
public class MoneyDetailsModel {

    private String typeName;// 类型
    private String direction;// 0入金，1出金
    private String transferAmount;// 金额
    /**
     * applyTime is stored unparsed, so its format is whatever the reply sends.
     */
    private String applyTime;// 时间
    /**
     * statusName is ready-made display text; no status code is kept beside it.
     */
    private String statusName;// 状态

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(String transferAmount) {
        this.transferAmount = transferAmount;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
