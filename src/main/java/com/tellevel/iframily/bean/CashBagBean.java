/*
 * Boxed Doubles, so a total missing from the reply reads as null, not 0.
 */
package com.tellevel.iframily.bean;

/**
 * Totals of the user's cash red packets.
 */
public class CashBagBean {

	private Double total;
	private Double costsave;

	public Double getTotal() {
		return total;
	}
	public Double getCostsave() {
		return costsave;
	}
}
