/*
 * Wraps the rows list of purchase records; rows stays null until setRows is called.
 */
package com.elnovo.bijie.raise.model;

import java.util.List;

/**
 * 项目的认购记录列表
 */
public class BuyRecordRoot {
	private List<BuyRecordModel> rows;

	public List<BuyRecordModel> getRows() {
		return rows;
	}
	public void setRows(List<BuyRecordModel> rows) {
		this.rows = rows;
	}
}
