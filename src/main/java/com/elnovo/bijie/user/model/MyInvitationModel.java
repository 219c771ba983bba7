/*
 * Holds one invited user's mobile number and creation time as unparsed strings, which
 * MyInvitationAdapter shows in that order.
 */
package com.elnovo.bijie.user.model;

/**
 * 我的邀请
 */
public class MyInvitationModel {
    private String mobile;
    private String createTime;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
