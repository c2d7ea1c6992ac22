/*
 * Read-only order data from the parsed reply, except PID, which also has a setter.
 */
package com.tellevel.iframily.bean;

/**
 * One order; OrderTime is in seconds.
 */
public class OrderInfoBean {

	private String OID;
	private int PID;
	/**
	 * UID and GID have no getters, so they are parsed but never read in this class.
	 */
	private int UID;
	private int GID;
	private String ProductName;
	private String Name;
	private String Phone;
	private String Address;
	private double Amount;
	/**
	 * Seconds, so multiply by 1000 before passing it to millisecond APIs such as java.util.Date; 1
	 * becomes 1000.
	 */
	private long OrderTime;
	private String OrderStatue;

	public String getOID() {
		return OID;
	}
	public int getPID() {
		return PID;
	}
	public void setPID(int pID) {
		PID = pID;
	}
	public String getProductName() {
		return ProductName;
	}
	public String getName() {
		return Name;
	}
	public String getPhone() {
		return Phone;
	}
	public String getAddress() {
		return Address;
	}
	public double getAmount() {
		return Amount;
	}
	public long getOrderTime() {
		return OrderTime;
	}
	public String getOrderStatue() {
		return OrderStatue;
	}
}
