/*
 * The profile fields come from the parsed reply and have no setters; only the photo bitmap is set
 * afterwards.
 */
package com.tellevel.iframily.bean;

import android.graphics.Bitmap;

/**
 * One user as the server sends it. bm holds the loaded photo and is kept out of JSON.
 */
public class UserInfo {

	private int UID;
	/**
	 * Phone is a String here, unlike the long used in the address and invite beans.
	 */
	private String Phone;
	private String UserName;
	private String UserPwd;
	private String NickName;
	private String UserSex;
	private String Province;
	private String City;
	private String Email;
	private String Photo;
	/**
	 * Null until setBm is called, so a view must show a default until then.
	 */
	private transient Bitmap bm;

	public int getUID() {
		return UID;
	}
	public String getPhone() {
		return Phone;
	}
	public String getUserName() {
		return UserName;
	}
	public String getUserPwd() {
		return UserPwd;
	}
	public String getNickName() {
		return NickName;
	}
	public String getUserSex() {
		return UserSex;
	}
	public String getProvince() {
		return Province;
	}
	public String getCity() {
		return City;
	}
	public String getEmail() {
		return Email;
	}
	public String getPhoto() {
		return Photo;
	}
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
}
