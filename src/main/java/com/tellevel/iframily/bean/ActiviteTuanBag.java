/*
 * Read-only pair; url and message come only from the parsed reply.
 */
package com.tellevel.iframily.bean;

/**
 * Share link and message given when a free red packet is taken.
 */
public class ActiviteTuanBag {

	private String url;
	private String message;

	public String getUrl() {
		return url;
	}
	public String getMessage() {
		return message;
	}
}
