/*
 * Deserialization target for the whole list reply; data stays null when the reply has no data
 * member.
 */
package com.elnovo.bijie.market.model;

import java.util.List;

/**
 * 行情列表回复：{"data":[MarketModel...]}。
 */
public class MarketRoot {

	private List<MarketModel> data;

	public List<MarketModel> getData() {
		return data;
	}

	public void setData(List<MarketModel> data) {
		this.data = data;
	}
}
