/*
 * Wraps a rows list of RaiseModel entries; rows stays null until setRows runs.
 */
package com.elnovo.bijie.raise.model;

import java.util.List;

/**
 * 项目列表
 */
public class RaiseRoot {
	private List<RaiseModel> rows;

	public List<RaiseModel> getRows() {
		return rows;
	}
	public void setRows(List<RaiseModel> rows) {
		this.rows = rows;
	}
}
