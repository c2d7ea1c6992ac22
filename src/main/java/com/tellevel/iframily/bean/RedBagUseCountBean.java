/*
 * Read-only; Count reads 0 when the reply has no Count key.
 */
package com.tellevel.iframily.bean;

/**
 * How many red packets the user used this month.
 */
public class RedBagUseCountBean {

	private int Count;

	public int getCount() {
		return Count;
	}
}
