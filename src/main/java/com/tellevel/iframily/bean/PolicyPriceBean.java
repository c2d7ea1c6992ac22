package com.tellevel.iframily.bean;

/**
 * The policy price of a product in a group.
 */
public class PolicyPriceBean {

	private double Price;

	public double getPrice() {
		return Price;
	}
}
