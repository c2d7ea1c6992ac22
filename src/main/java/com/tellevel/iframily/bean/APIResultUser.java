/*
 * Holds the parsed reply for one user; neither field has a setter.
 */
package com.tellevel.iframily.bean;

/**
 * Server envelope whose Msg is one user.
 */
public class APIResultUser {

	private String State;
	private UserInfo Msg;

	public String getState() {
		return State;
	}
	public UserInfo getMsg() {
		return Msg;
	}
}
