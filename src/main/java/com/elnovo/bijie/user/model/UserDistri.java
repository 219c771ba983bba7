package com.elnovo.bijie.user.model;

/**
 * 申购配号
 */
public class UserDistri {
    private String projectName;
    private String ftDistributePrice;
    private String purchaseDate;
    private String purchaseNum;
    private String winNum;
    private String startNum;

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getFtDistributePrice() {
        return ftDistributePrice;
    }

    public void setFtDistributePrice(String ftDistributePrice) {
        this.ftDistributePrice = ftDistributePrice;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getPurchaseNum() {
        return purchaseNum;
    }

    public void setPurchaseNum(String purchaseNum) {
        this.purchaseNum = purchaseNum;
    }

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
