/*
 * Read-only: State and the cash-out records come only from the parsed reply.
 */
package com.tellevel.iframily.bean;

import java.util.List;

/**
 * Server envelope whose Msg is the cash-out records.
 */
public class UserCashList {

	private String State;
	private List<UserCashoutBean> Msg;

	public String getState() {
		return State;
	}
	public List<UserCashoutBean> getMsg() {
		return Msg;
	}
}
