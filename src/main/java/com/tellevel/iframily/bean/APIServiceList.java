/*
 * Read-only: State and the service card list come only from the parsed reply JSON.
 */
package com.tellevel.iframily.bean;

import java.util.List;

/**
 * Server envelope whose Msg is the service card list.
 */
public class APIServiceList {

	private String State;
	private List<SerCardListBean> Msg;

	public String getState() {
		return State;
	}
	public List<SerCardListBean> getMsg() {
		return Msg;
	}
}
