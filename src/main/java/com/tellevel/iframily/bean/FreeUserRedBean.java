/*
 * Read-only: State and the offered packet come only from the parsed reply.
 */
package com.tellevel.iframily.bean;

/**
 * Server envelope whose Msg is the free red packet on offer.
 */
public class FreeUserRedBean {

	private String State;
	private FreeRedBean Msg;

	public String getState() {
		return State;
	}
	public FreeRedBean getMsg() {
		return Msg;
	}
}
