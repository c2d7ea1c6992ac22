/*
 * The card text fields are read-only from the parsed reply; only the icon bitmap is set later.
 */
package com.tellevel.iframily.bean;

import android.graphics.Bitmap;

/**
 * One service card; service_title is the page URL. bm holds the loaded icon and is kept out of JSON.
 */
public class SerCardListBean {

	private String service_icon;
	private String service_name;
	private String service_title;
	/**
	 * Null until setBm is called, so views must handle a missing icon.
	 */
	private transient Bitmap bm;

	public String getService_icon() {
		return service_icon;
	}
	public String getService_name() {
		return service_name;
	}
	public String getService_title() {
		return service_title;
	}
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
}
