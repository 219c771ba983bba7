/*
 * Extends the inherited user fields with a desc string.
 */
package com.elnovo.bijie.user.model;

/**
 * 用户基本信息(登录、注册后保存)，与UserInformation同一个接口的返回
 */
public class UserDetail extends UserInformation {

    private String desc;

    /**
     * Returns the same value as getCertificateNo and has no field or setter of its own.
     */
    public String getCetificateNo() {
        return getCertificateNo();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
