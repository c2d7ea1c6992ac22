/*
 * Read-only: State and the single order are set only by parsing the reply.
 */
package com.tellevel.iframily.bean;

/**
 * Server envelope whose Msg is one order.
 */
public class OrderInfo {

	private String State;
	private OrderInfoBean Msg;

	public String getState() {
		return State;
	}
	public OrderInfoBean getMsg() {
		return Msg;
	}
}
