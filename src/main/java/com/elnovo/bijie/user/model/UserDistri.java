/*
 * Adds a win count and a starting number, both strings, to the inherited purchase fields; neither
 * is parsed or checked against the other.
 */
package com.elnovo.bijie.user.model;

/**
 * 申购配号：认购记录里带起始配号和中签数的一条
 */
public class UserDistri extends UserRaise {
    private String winNum;
    private String startNum;

    public String getWinNum() {
        return winNum;
    }

    public void setWinNum(String winNum) {
        this.winNum = winNum;
    }

    public String getStartNum() {
        return startNum;
    }

    public void setStartNum(String startNum) {
        this.startNum = startNum;
    }
}
