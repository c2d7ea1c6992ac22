/*
 * Generic form parsed with a TypeToken, for example APIResult<String> when Msg is a text.
 */
package com.tellevel.iframily.bean;

/**
 * Server envelope {"State": ..., "Msg": ...}; Msg is a text or the data of type T.
 */
public class APIResult<T> {

	private String State;
	private T Msg;

	public String getState() {
		return State;
	}
	public T getMsg() {
		return Msg;
	}
}
