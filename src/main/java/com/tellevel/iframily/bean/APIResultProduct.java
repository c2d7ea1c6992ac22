/*
 * Read-only: State and the product list are set only by parsing the reply JSON.
 */
package com.tellevel.iframily.bean;

import java.util.List;

/**
 * Server envelope whose Msg is the product list.
 */
public class APIResultProduct {

	private String State;
	private List<Product> Msg;

	public String getState() {
		return State;
	}
	public List<Product> getMsg() {
		return Msg;
	}
}
