package com.elnovo.bijie.user.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户基本信息(登录、注册后保存)，与UserInformation同一个接口的返回
 */
public class UserDetail {

    private String bankNo;
    private String cetificateNo;
    private String city;
    private String createTime;
    private String desc;
    private String email;
    private String loginInfo;
    private String loginIp;
    private String loginTime;
    private String mobile;
    private String sex;

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getCetificateNo() {
        return cetificateNo;
    }

    // 接口字段名为certificateNo
    @JSONField(name = "certificateNo")
    public void setCetificateNo(String cetificateNo) {
        this.cetificateNo = cetificateNo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
