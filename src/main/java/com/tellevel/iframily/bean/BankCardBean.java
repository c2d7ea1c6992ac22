/*
 * The card data is read-only and comes from the parsed reply; only the icon bitmap is set later,
 * once it has loaded.
 */
package com.tellevel.iframily.bean;

import android.graphics.Bitmap;

/**
 * One bank card of a user (card_type 0 debit, 1 credit, 2 other). bm holds the loaded icon and is kept out of JSON.
 */
public class BankCardBean {

	private int UID;
	private String card_number;
	private int card_type;
	private String card_icon;
	/**
	 * Stays null until setBm stores a loaded icon, so readers must handle null.
	 */
	private transient Bitmap bm;

	public int getUID() {
		return UID;
	}
	public String getCard_number() {
		return card_number;
	}
	public int getCard_type() {
		return card_type;
	}
	public String getCard_icon() {
		return card_icon;
	}
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
}
