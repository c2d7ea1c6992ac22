/*
 * Read-only: State and the monthly count are set only by parsing the reply JSON.
 */
package com.tellevel.iframily.bean;

/**
 * Server envelope whose Msg is the count of red packets used this month.
 */
public class RedBagUseBean {

	private String State;
	private RedBagUseCountBean Msg;

	public String getState() {
		return State;
	}
	public RedBagUseCountBean getMsg() {
		return Msg;
	}
}
