/*
 * Holds the user's profile, nearly all as strings, plus one boolean for whether a fund password is
 * set. Every field is a String or boolean, so Java serialization needs nothing extra to carry it.
 * UserDetail extends it with a desc field and an alias getter for certificateNo. Unset strings are
 * null and payPwd defaults to false, so a reply without that flag reads as having no fund
 * password.
 */
package com.elnovo.bijie.user.model;

import java.io.Serializable;

/**
 * 用户资料(/user/basedetail.html)，可放进Intent传给出入金页面
 */
public class UserInformation implements Serializable {

    private String realName;
    private String mobile;
    /**
     * UserDetail.getCetificateNo returns this same value, so renaming or removing getCertificateNo
     * breaks that alias.
     */
    private String certificateNo;
    private String bankName;
    private String bankNo;
    /**
     * bankAccount and ebankAccount are separate strings; nothing here keeps them in step.
     */
    private String bankAccount;
    private String ebankAccount;
    /**
     * preBindCard is text, not a boolean, so callers must compare its exact value.
     */
    private String preBindCard;
    private String clientKind;
    private String agentLevel;
    /**
     * buyerCommission stays text and must be parsed before any arithmetic.
     */
    private String buyerCommission;
    private String city;
    private String createTime;
    private String email;
    private String loginInfo;
    /**
     * loginIp, loginTime and loginInfo are stored as received, with no format check.
     */
    private String loginIp;
    private String loginTime;
    private String sex;
    private boolean payPwd;// 是否已设置资金密码

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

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

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getEbankAccount() {
        return ebankAccount;
    }

    public void setEbankAccount(String ebankAccount) {
        this.ebankAccount = ebankAccount;
    }

    public String getPreBindCard() {
        return preBindCard;
    }

    public void setPreBindCard(String preBindCard) {
        this.preBindCard = preBindCard;
    }

    public String getClientKind() {
        return clientKind;
    }

    public void setClientKind(String clientKind) {
        this.clientKind = clientKind;
    }

    public String getAgentLevel() {
        return agentLevel;
    }

    public void setAgentLevel(String agentLevel) {
        this.agentLevel = agentLevel;
    }

    public String getBuyerCommission() {
        return buyerCommission;
    }

    public void setBuyerCommission(String buyerCommission) {
        this.buyerCommission = buyerCommission;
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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Reports false both when the flag was false and when it was never set.
     */
    public boolean isPayPwd() {
        return payPwd;
    }

    public void setPayPwd(boolean payPwd) {
        this.payPwd = payPwd;
    }
}
