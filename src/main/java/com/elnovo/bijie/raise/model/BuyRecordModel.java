/*
 * Holds one purchase record as three plain strings, userId, purchaseNum and purchaseDate, set and
 * read through accessors; nothing here parses the count or the date or checks any value.
 */
package com.elnovo.bijie.raise.model;

/**
 * 一条认购记录
 */
public class BuyRecordModel {
	private String userId;
	private String purchaseNum;
	private String purchaseDate;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPurchaseNum() {
		return purchaseNum;
	}
	public void setPurchaseNum(String purchaseNum) {
		this.purchaseNum = purchaseNum;
	}
	public String getPurchaseDate() {
		return purchaseDate;
	}
	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
}
