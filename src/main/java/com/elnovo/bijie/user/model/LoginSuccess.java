/*
 * Carries the login reply: a success flag, the user id and token, and a message. success defaults
 * to false, so a reply lacking that field reads as a failed login, and userId and token stay null.
 */
package com.elnovo.bijie.user.model;

/**
 * 登录接口的返回
 */
public class LoginSuccess {

    private boolean success;
    private String userId;
    private String token;
    private String msg;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
