/*
 * Read-only data from the parsed reply; Phone is a long, so a number is kept without leading zeros
 * or spacing.
 */
package com.tellevel.iframily.bean;

/**
 * An invitation to a group: who invited (Phone, UserName) and to which group.
 */
public class InviteInfoBean {

	private int GID;
	private long Phone;
	private String UserName;
	private String GroupName;

	public int getGID() {
		return GID;
	}
	public long getPhone() {
		return Phone;
	}
	public String getUserName() {
		return UserName;
	}
	public String getGroupName() {
		return GroupName;
	}
}
