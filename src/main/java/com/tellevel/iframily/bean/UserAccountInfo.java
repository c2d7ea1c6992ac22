/*
 * Money and Integral are kept as text; parse them before doing any arithmetic.
 */
package com.tellevel.iframily.bean;

/**
 * Account balance and score of a user.
 */
public class UserAccountInfo {

	private String Money;
	private String Integral;

	public String getMoney() {
		return Money;
	}
	public String getIntegral() {
		return Integral;
	}
}
