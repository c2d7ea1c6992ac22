/*
 * Holds the parsed balance reply; State and Msg have no setters, so parsing alone fills them.
 */
package com.tellevel.iframily.bean;

/**
 * Server envelope whose Msg is the account balance.
 */
public class APIResultUserAccount {

	private String State;
	private UserAccountInfo Msg;

	public String getState() {
		return State;
	}
	public UserAccountInfo getMsg() {
		return Msg;
	}
}
