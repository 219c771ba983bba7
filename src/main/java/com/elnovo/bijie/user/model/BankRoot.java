/*
 * Pairs a success flag with the result list of branches; success defaults to false and result to
 * null until the parser sets them.
 */
package com.elnovo.bijie.user.model;

import java.util.List;

/**
 * 支行查询的返回
 */
public class BankRoot {

    private boolean success;
    private List<Bank> result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Bank> getResult() {
        return result;
    }

    public void setResult(List<Bank> result) {
        this.result = result;
    }
}
