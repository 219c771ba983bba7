/*
 * Result holder filled by HttpClientHelper.getStringFromPost; an untouched instance has code 0 and
 * msg null.
 */
package com.elnovo.bijie.common.utils;

/**
 * 同步请求的结果：HTTP状态码和响应正文
 */
public class HttpClientHelperModel {

    private int code;

    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
