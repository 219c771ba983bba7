/*
 * Holds one subscription record as plain string properties. fastjson fills it through the setters
 * when UserRaiseRecordActivity parses the list reply into UserRaiseRoot, and the list adapter
 * reads it back through the getters.
 */
package com.elnovo.bijie.user.model;

/**
 * 认购记录，type：1 抢购，2 后台，3 中签，4 配售
 */
public class UserRaise {
    private String projectName;
    private String ftDistributePrice;
    private String purchaseDate;
    private String purchaseNum;
    /**
     * Kept as a string code rather than a number, so checks against the codes must compare
     * strings.
     */
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
