/*
 * Quote record filled by fastjson from the market list reply and passed whole between screens as
 * an Intent extra, hence Serializable. Prices that can be missing before trading are kept as
 * strings. Amounts and limits are doubles that default to 0 when absent, so a 0 there cannot be
 * told apart from a missing value.
 */
package com.elnovo.bijie.market.model;

import java.io.Serializable;

/**
 * 行情：一个产品或指数的报价。字段名即服务器 JSON 的键名。
 */
public class MarketModel implements Serializable {

	/**
	 * Fixed so a serialized instance can still be read after fields change; altering it makes
	 * previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 代码 */
	private String symbol;
	/** 名称 */
	private String name;
	/** 最新价，未成交时为空 */
	private String close;
	/** 昨收 */
	private double prevClose;
	/** 今开，未开盘时为空 */
	private String open;
	/** 最高 */
	private String high;
	/** 最低 */
	private String low;
	/** 成交量 */
	private double volume;
	/** 成交额 */
	private double tradedMoney;
	/** 流通股本 */
	private double circulation;
	/** 总股本 */
	private double total;
	/** 涨停价 */
	private double maxPrice;
	/** 跌停价 */
	private double minPrice;
	/** 外盘（主动买入量） */
	private double activeBuy;
	/** 内盘（主动卖出量） */
	private double activeSell;
	/** 指数编号，非空表示指数 */
	private String indexId;
	/** 产品类型 */
	private String productType;
	/** 交易状态：TRADING / END_OF_DAY / BREAK */
	private String status;
	/** 是否正常交易（非停牌） */
	private boolean active;
	/** 涨跌幅（客户端排序用） */
	private double change;

	/**
	 * Getter and setter names follow the field names, which fastjson uses to match JSON keys.
	 */
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Text that may be empty before the first trade, so parse it with a guard before doing
	 * arithmetic.
	 */
	public String getClose() {
		return close;
	}

	public void setClose(String close) {
		this.close = close;
	}

	/**
	 * A double, so an absent value parses as 0 rather than null.
	 */
	public double getPrevClose() {
		return prevClose;
	}

	public void setPrevClose(double prevClose) {
		this.prevClose = prevClose;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public double getTradedMoney() {
		return tradedMoney;
	}

	public void setTradedMoney(double tradedMoney) {
		this.tradedMoney = tradedMoney;
	}

	public double getCirculation() {
		return circulation;
	}

	public void setCirculation(double circulation) {
		this.circulation = circulation;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public double getActiveBuy() {
		return activeBuy;
	}

	public void setActiveBuy(double activeBuy) {
		this.activeBuy = activeBuy;
	}

	public double getActiveSell() {
		return activeSell;
	}

	public void setActiveSell(double activeSell) {
		this.activeSell = activeSell;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * fastjson maps the boolean property active through isActive and setActive, so renaming either
	 * one breaks the link to the JSON key.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public double getChange() {
		return change;
	}

	public void setChange(double change) {
		this.change = change;
	}
}
