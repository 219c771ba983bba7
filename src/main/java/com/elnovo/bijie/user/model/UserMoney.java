/*
 * Plain serializable holder for one user's balance breakdown: a uid plus available, in-transit,
 * frozen, withdrawable, withdrawing, withdrawal-frozen and locked amounts. Every amount is kept as
 * a String exactly as it was set, with no parsing, arithmetic or validation. Callers must convert
 * values before comparing or summing them, and any field never set stays null.
 */
package com.elnovo.bijie.user.model;

import java.io.Serializable;

/**
 * Because every field is a String, the whole object can go through Java serialization without
 * extra handling.
 */
public class UserMoney  implements Serializable {

    /**
     * Identifies the user these amounts belong to; nothing here links it to the other fields
     * beyond sitting in the same object.
     */
    private String uid;

    private String free ;//	可用余额

    private String prevFree ;//	在途流入-可用余额

    private String freeze ;//	冻结-金额（防融资险）

    private String withdrawable; //可提现余额

    private String withdrawing; //提现中余额

    private String withdrawFreeze ;//	提现中冻结金额

    private String locked ;//	加息券锁定金额

    public String getWithdrawable() {
        return withdrawable;
    }

    public void setWithdrawable(String withdrawable) {
        this.withdrawable = withdrawable;
    }

    public String getWithdrawing() {
        return withdrawing;
    }

    public void setWithdrawing(String withdrawing) {
        this.withdrawing = withdrawing;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getPrevFree() {
        return prevFree;
    }

    public void setPrevFree(String prevFree) {
        this.prevFree = prevFree;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getWithdrawFreeze() {
        return withdrawFreeze;
    }

    public void setWithdrawFreeze(String withdrawFreeze) {
        this.withdrawFreeze = withdrawFreeze;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }
}
