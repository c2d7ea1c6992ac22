/*
 * Read-only: State and the order list are set only by parsing the reply JSON.
 */
package com.tellevel.iframily.bean;

import java.util.List;

/**
 * Server envelope whose Msg is the user's orders.
 */
public class APIOrderList {

	private String State;
	private List<OrderInfoBean> Msg;

	public String getState() {
		return State;
	}
	public List<OrderInfoBean> getMsg() {
		return Msg;
	}
}
