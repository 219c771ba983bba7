/*
 * Static format checks for the login and registration inputs, returning a boolean or a numeric
 * code for the caller to map to messages.
 */
package com.elnovo.bijie.user.service;

/**
 * 登录、注册的输入校验
 */
public class LoginService {

    /**
     * 手机号码(1开头的11位数字)或8位用户ID
     */
    public static boolean isMobileNO(String str) {
        // For example, 11 digits starting with 1 pass, 8 digits pass, and 7 or 9 digits fail.
        return str != null && (str.matches("1\\d{10}") || str.matches("\\d{8}"));
    }

    /**
     * 密码校验：0 合格；1 不是字母和数字的组合；2 长度不是6-16位或含有字母、数字、符号以外的字符；3 为空
     */
    public static int isPassWord(String str) {
        if (str == null || str.length() == 0) {
            return 3;
        }
        // The range runs from ! to ~, so a space fails here with code 2.
        if (!str.matches("[\\x21-\\x7e]{6,16}")) {
            return 2;
        }
        // "abcdef" returns 1, "abc123" returns 0.
        if (!str.matches(".*[A-Za-z].*") || !str.matches(".*\\d.*")) {
            return 1;
        }
        return 0;
    }
}
