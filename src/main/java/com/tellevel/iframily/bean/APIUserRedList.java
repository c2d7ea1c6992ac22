/*
 * Read-only: State and the red packet list are set only by parsing the reply.
 */
package com.tellevel.iframily.bean;

import java.util.List;

/**
 * Server envelope whose Msg is the user's red packets.
 */
public class APIUserRedList {

	private String State;
	private List<UserRed> Msg;

	public String getState() {
		return State;
	}
	public List<UserRed> getMsg() {
		return Msg;
	}
}
