/*
 * Serializable data holder for one launch-screen advertisement, with plain getters and setters. No
 * field is checked, so any of them may be null.
 */
package com.elnovo.bijie.home.model;

import java.io.Serializable;

/**
 * 启动页广告
 */
public class StartModel implements Serializable {

	private String id;

	private String picture; //广告图片地址

	private String url; //点击广告打开的页面

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
