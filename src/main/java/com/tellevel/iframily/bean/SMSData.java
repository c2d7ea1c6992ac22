/*
 * Simple mutable holder; the text can be set directly as well as parsed.
 */
package com.tellevel.iframily.bean;

/**
 * Text of an invitation SMS.
 */
public class SMSData {

	private String sms_content;

	public String getSms_content() {
		return sms_content;
	}
	public void setSms_content(String sms_content) {
		this.sms_content = sms_content;
	}
}
