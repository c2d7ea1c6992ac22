/*
 * Read-only: State and the card list come only from the parsed reply JSON.
 */
package com.tellevel.iframily.bean;

import java.util.List;

/**
 * Server envelope whose Msg is the user's bank cards.
 */
public class APIBankcardList {

	private String State;
	private List<BankCardBean> Msg;

	public String getState() {
		return State;
	}
	public List<BankCardBean> getMsg() {
		return Msg;
	}
}
