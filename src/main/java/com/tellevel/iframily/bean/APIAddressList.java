/*
 * Read-only: State and Msg have no setters and are filled only from the parsed reply.
 */
package com.tellevel.iframily.bean;

import java.util.List;

/**
 * Server envelope whose Msg is the user's addresses.
 */
public class APIAddressList {

	private String State;
	private List<UserAddressBean> Msg;

	public String getState() {
		return State;
	}
	public List<UserAddressBean> getMsg() {
		return Msg;
	}
}
