/*
 * Read-only address fields from the parsed reply; UID has no getter and is never read here.
 */
package com.tellevel.iframily.bean;

/**
 * One delivery address of a user.
 */
public class UserAddressBean {

	private int ID;
	private int UID;
	private String Name;
	/**
	 * A long, so leading zeros or separators in a phone number are lost.
	 */
	private long Phone;
	private String Province;
	private String City;
	private String Area;
	private String Code;

	public int getID() {
		return ID;
	}
	public String getName() {
		return Name;
	}
	public long getPhone() {
		return Phone;
	}
	public String getProvince() {
		return Province;
	}
	public String getCity() {
		return City;
	}
	public String getArea() {
		return Area;
	}
	public String getCode() {
		return Code;
	}
}
