/*
 * Category entry with a server-supplied id and name plus a local count. The no-argument
 * constructor serves JSON parsing. The name-only constructor leaves id null and cum 0.
 */
package com.elnovo.bijie.market.model;

/**
 * 产品类型：{"id","name"}，cum为客户端统计的该类型行情条数。
 */
public class ProjectType {

	private String id;
	private String name;
	/** 该类型的条数 */
	private int cum;

	public ProjectType() {
	}

	public ProjectType(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCum() {
		return cum;
	}

	public void setCum(int cum) {
		this.cum = cum;
	}
}
