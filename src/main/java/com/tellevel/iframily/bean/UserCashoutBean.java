/*
 * Read-only record; price is text, so parse it before adding amounts.
 */
package com.tellevel.iframily.bean;

/**
 * One cash-out record; ctime is in seconds.
 */
public class UserCashoutBean {

	private String card_number;
	private String price;
	/**
	 * Multiply by 1000 for millisecond APIs.
	 */
	private long ctime;
	private String StateMsg;

	public String getCard_number() {
		return card_number;
	}
	public String getPrice() {
		return price;
	}
	public long getCtime() {
		return ctime;
	}
	public String getStateMsg() {
		return StateMsg;
	}
}
