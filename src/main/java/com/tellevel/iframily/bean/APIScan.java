/*
 * Read-only; gid keeps its default of 0 unless parsing sets it.
 */
package com.tellevel.iframily.bean;

/**
 * The group a scanned QR code points to.
 */
public class APIScan {

	private int gid;

	public int getGid() {
		return gid;
	}
}
