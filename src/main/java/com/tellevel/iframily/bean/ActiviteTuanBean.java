/*
 * Read-only: State and the share link data are set only by parsing the reply.
 */
package com.tellevel.iframily.bean;

/**
 * Server envelope whose Msg is the share link of a taken free red packet.
 */
public class ActiviteTuanBean {

	private String State;
	private ActiviteTuanBag Msg;

	public String getState() {
		return State;
	}
	public ActiviteTuanBag getMsg() {
		return Msg;
	}
}
