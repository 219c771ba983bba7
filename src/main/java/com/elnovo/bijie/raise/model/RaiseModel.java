/*
 * Holds every property of a single project as a plain Serializable bean: one private field per
 * property, reached through getters and setters, with no logic, validation or defaults. Every
 * property except paramMap is a String, so prices, rates, counts, dates and page values are stored
 * unparsed and any conversion is left to the caller. Fields start as null and stay null until
 * their setter runs.
 */
package com.elnovo.bijie.raise.model;

import java.io.Serializable;

/**
 * 单个项目的所有信息
 */
public class RaiseModel implements Serializable {
	/**
	 * The accessors come first and the fields are declared at the end. Java allows members in any
	 * order, so this layout has no effect on behaviour.
	 */
	public String getFtPlacingPrice() {
		return ftPlacingPrice;
	}
	public void setFtPlacingPrice(String ftPlacingPrice) {
		this.ftPlacingPrice = ftPlacingPrice;
	}
	/**
	 * Like every String property here, the rate is stored exactly as given. No numeric format or
	 * range is enforced, so an empty or non-numeric string is accepted.
	 */
	public String getFtPlacingRate() {
		return ftPlacingRate;
	}
	public void setFtPlacingRate(String ftPlacingRate) {
		this.ftPlacingRate = ftPlacingRate;
	}
	public String getFtPurchaseType() {
		return ftPurchaseType;
	}
	public void setFtPurchaseType(String ftPurchaseType) {
		this.ftPurchaseType = ftPurchaseType;
	}
	/**
	 * ftPlacingEndTime and ftPlacingStartTime are independent Strings, and nothing here relates
	 * one to the other.
	 */
	public String getFtPlacingEndTime() {
		return ftPlacingEndTime;
	}
	public void setFtPlacingEndTime(String ftPlacingEndTime) {
		this.ftPlacingEndTime = ftPlacingEndTime;
	}
	public String getDistributeCycle() {
		return distributeCycle;
	}
	public void setDistributeCycle(String distributeCycle) {
		this.distributeCycle = distributeCycle;
	}
	public String getFtDistributeSuccessRatio() {
		return ftDistributeSuccessRatio;
	}
	public void setFtDistributeSuccessRatio(String ftDistributeSuccessRatio) {
		this.ftDistributeSuccessRatio = ftDistributeSuccessRatio;
	}
	/**
	 * sort, defaultSort and order are separate fields with separate accessors, so setting one
	 * leaves the others unchanged.
	 */
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getProjectCode() {
		return projectCode;
	}
	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
	public String getScRevenueSharingRatio() {
		return scRevenueSharingRatio;
	}
	public void setScRevenueSharingRatio(String scRevenueSharingRatio) {
		this.scRevenueSharingRatio = scRevenueSharingRatio;
	}
	/**
	 * endPage, startPage, page and rows are held as Strings, so any arithmetic on them needs an
	 * explicit parse, such as Integer.parseInt, by the caller.
	 */
	public String getEndPage() {
		return endPage;
	}
	public void setEndPage(String endPage) {
		this.endPage = endPage;
	}
	public String getDefaultSort() {
		return defaultSort;
	}
	public void setDefaultSort(String defaultSort) {
		this.defaultSort = defaultSort;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getStartPage() {
		return startPage;
	}
	public void setStartPage(String startPage) {
		this.startPage = startPage;
	}
	public String getDistributeNum() {
		return distributeNum;
	}
	public void setDistributeNum(String distributeNum) {
		this.distributeNum = distributeNum;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getProjectStatus() {
		return projectStatus;
	}
	public void setProjectStatus(String projectStatus) {
		this.projectStatus = projectStatus;
	}
	/**
	 * The bg-prefixed and ft-prefixed properties each have their own field, and none is derived
	 * from another.
	 */
	public String getBgPlacingPrice() {
		return bgPlacingPrice;
	}
	public void setBgPlacingPrice(String bgPlacingPrice) {
		this.bgPlacingPrice = bgPlacingPrice;
	}
	public String getFtEndDate() {
		return ftEndDate;
	}
	public void setFtEndDate(String ftEndDate) {
		this.ftEndDate = ftEndDate;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	/**
	 * get() returns insertTime, the same field that getInsertTime() returns. setInsertTime() is
	 * the only setter for it, so both getters always return the same value.
	 */
	public String get() {
		return insertTime;
	}
	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getProductTypeName() {
		return productTypeName;
	}
	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}
	public String getFtDistributeAmount() {
		return ftDistributeAmount;
	}
	public void setFtDistributeAmount(String ftDistributeAmount) {
		this.ftDistributeAmount = ftDistributeAmount;
	}
	public String getFtMaxSubscriptionNum() {
		return ftMaxSubscriptionNum;
	}
	public void setFtMaxSubscriptionNum(String ftMaxSubscriptionNum) {
		this.ftMaxSubscriptionNum = ftMaxSubscriptionNum;
	}
	/**
	 * paramMap is the only property that is not a String. The getter returns the stored reference
	 * itself, so changes made through it are visible to this object.
	 */
	public ParamMap getParamMap() {
		return paramMap;
	}
	/**
	 * Java serialization of this object succeeds only if a non-null paramMap's runtime class is
	 * also Serializable; otherwise writeObject throws NotSerializableException.
	 */
	public void setParamMap(ParamMap paramMap) {
		this.paramMap = paramMap;
	}
	public String getNonCirculateNum() {
		return nonCirculateNum;
	}
	public void setNonCirculateNum(String nonCirculateNum) {
		this.nonCirculateNum = nonCirculateNum;
	}
	public String getCrowndfundedNum() {
		return crowndfundedNum;
	}
	public void setCrowndfundedNum(String crowndfundedNum) {
		this.crowndfundedNum = crowndfundedNum;
	}
	public String getProjectDesc() {
		return projectDesc;
	}
	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}
	/**
	 * scRenewStartDate and scRenewEndDate, like the other date and time properties, are plain
	 * Strings with no enforced format.
	 */
	public String getScRenewStartDate() {
		return scRenewStartDate;
	}
	public void setScRenewStartDate(String scRenewStartDate) {
		this.scRenewStartDate = scRenewStartDate;
	}
	public String getDistributeRatio() {
		return distributeRatio;
	}
	public void setDistributeRatio(String distributeRatio) {
		this.distributeRatio = distributeRatio;
	}
	public String getBgSubscriptionRate() {
		return bgSubscriptionRate;
	}
	public void setBgSubscriptionRate(String bgSubscriptionRate) {
		this.bgSubscriptionRate = bgSubscriptionRate;
	}
	public String getFtStartDate() {
		return ftStartDate;
	}
	public void setFtStartDate(String ftStartDate) {
		this.ftStartDate = ftStartDate;
	}
	public String getScRevenueDistributeCycle() {
		return scRevenueDistributeCycle;
	}
	public void setScRevenueDistributeCycle(String scRevenueDistributeCycle) {
		this.scRevenueDistributeCycle = scRevenueDistributeCycle;
	}
	public String getFtDistributePrice() {
		return ftDistributePrice;
	}
	public void setFtDistributePrice(String ftDistributePrice) {
		this.ftDistributePrice = ftDistributePrice;
	}
	public String getFtCrowndfundNum() {
		return ftCrowndfundNum;
	}
	public void setFtCrowndfundNum(String ftCrowndfundNum) {
		this.ftCrowndfundNum = ftCrowndfundNum;
	}
	public String getBgPlacingRatio() {
		return bgPlacingRatio;
	}
	public void setBgPlacingRatio(String bgPlacingRatio) {
		this.bgPlacingRatio = bgPlacingRatio;
	}
	public String getProjectStatusName() {
		return projectStatusName;
	}
	public void setProjectStatusName(String projectStatusName) {
		this.projectStatusName = projectStatusName;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getScRenewEndDate() {
		return scRenewEndDate;
	}
	public void setScRenewEndDate(String scRenewEndDate) {
		this.scRenewEndDate = scRenewEndDate;
	}
	public String getDistributeRate() {
		return distributeRate;
	}
	public void setDistributeRate(String distributeRate) {
		this.distributeRate = distributeRate;
	}
	/**
	 * Unlike a collection, rows is a String here.
	 */
	public String getRows() {
		return rows;
	}
	public void setRows(String rows) {
		this.rows = rows;
	}
	public String getFtSubscriptionRate() {
		return ftSubscriptionRate;
	}
	public void setFtSubscriptionRate(String ftSubscriptionRate) {
		this.ftSubscriptionRate = ftSubscriptionRate;
	}
	public String getBgPlacingNum() {
		return bgPlacingNum;
	}
	public void setBgPlacingNum(String bgPlacingNum) {
		this.bgPlacingNum = bgPlacingNum;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectDetailedDesc() {
		return projectDetailedDesc;
	}
	public void setProjectDetailedDesc(String projectDetailedDesc) {
		this.projectDetailedDesc = projectDetailedDesc;
	}
	public String getPreheatTime() {
		return preheatTime;
	}
	public void setPreheatTime(String preheatTime) {
		this.preheatTime = preheatTime;
	}
	public String getPurchaseNum() {
		return purchaseNum;
	}
	public void setPurchaseNum(String purchaseNum) {
		this.purchaseNum = purchaseNum;
	}
	/**
	 * Its setter is setInsertTime, placed above next to get().
	 */
	public String getInsertTime() {
		return insertTime;
	}
	public String getFtPlacingNum() {
		return ftPlacingNum;
	}
	public void setFtPlacingNum(String ftPlacingNum) {
		this.ftPlacingNum = ftPlacingNum;
	}
	public String getFtPlacingStartTime() {
		return ftPlacingStartTime;
	}
	public void setFtPlacingStartTime(String ftPlacingStartTime) {
		this.ftPlacingStartTime = ftPlacingStartTime;
	}

	/**
	 * These private fields back the accessors above one-to-one. None is final or initialized, so
	 * each one starts as null. No serialVersionUID is declared, so serialization computes one from
	 * the class's members, and adding, removing or retyping a field changes it.
	 */
	private String ftPlacingEndTime;
	private String distributeCycle;
	private String ftDistributeSuccessRatio;
	private String sort;
	private String projectCode;
	private String scRevenueSharingRatio;
	private String endPage;
	private String defaultSort;
	private String projectId;
	private String startPage;
	private String distributeNum;
	private String picPath;
	private String projectStatus;
	private String bgPlacingPrice;
	private String ftEndDate;
	private String order;
	private String insertTime;
	private String page;
	private String productTypeName;
	private String ftDistributeAmount;
	private String ftMaxSubscriptionNum;
	/**
	 * The single non-String field. It is written along with the others during serialization, so
	 * its type's serializability matters.
	 */
	private ParamMap paramMap;
	private String nonCirculateNum;
	private String crowndfundedNum;
	private String projectDesc;
	private String scRenewStartDate;
	private String distributeRatio;
	private String bgSubscriptionRate;
	private String ftStartDate;
	private String scRevenueDistributeCycle;
	private String ftDistributePrice;
	private String ftCrowndfundNum;
	private String bgPlacingRatio;
	private String projectStatusName;
	private String updateTime;
	private String productCode;
	private String scRenewEndDate;
	private String distributeRate;
	/**
	 * Stored as text like the other paging values, so a caller needing a count must parse it.
	 */
	private String rows;
	private String ftSubscriptionRate;
	private String bgPlacingNum;
	private String projectName;
	private String projectDetailedDesc;
	private String preheatTime;
	private String purchaseNum;
	private String ftPlacingPrice;
	private String ftPlacingRate;
	private String ftPlacingNum;
	private String ftPurchaseType;
	/**
	 * The last of the backing fields. A new property needs a field here plus its own getter and
	 * setter above, since nothing is generated.
	 */
	private String ftPlacingStartTime;
}
