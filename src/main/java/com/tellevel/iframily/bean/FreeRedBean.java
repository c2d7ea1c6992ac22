/*
 * Read-only; price_get is a Double and is null if the reply omits it.
 */
package com.tellevel.iframily.bean;

/**
 * A free red packet the user can take.
 */
public class FreeRedBean {

	private int id;
	private Double price_get;

	public int getId() {
		return id;
	}
	public Double getPrice_get() {
		return price_get;
	}
}
