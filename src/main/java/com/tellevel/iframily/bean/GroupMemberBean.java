/*
 * The member fields are read-only from the parsed reply; only the photo bitmap is set afterwards.
 */
package com.tellevel.iframily.bean;

import android.graphics.Bitmap;

/**
 * One member of a group. bm holds the loaded photo and is kept out of JSON.
 */
public class GroupMemberBean {

	private String UserPhoto;
	private String UserName;
	private String AttendTime;
	/**
	 * Null until setBm is called, so a list row must cope with having no photo yet.
	 */
	private transient Bitmap bm;

	public String getUserPhoto() {
		return UserPhoto;
	}
	public String getUserName() {
		return UserName;
	}
	public String getAttendTime() {
		return AttendTime;
	}
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
}
