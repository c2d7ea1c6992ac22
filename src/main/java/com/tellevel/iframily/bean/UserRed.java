/*
 * Holds one red packet record with its owner's id, phone and name, a price, a show flag and an
 * optional decoded Bitmap. Access is through plain getters and setters without checks.
 */
package com.tellevel.iframily.bean;

import android.graphics.Bitmap;

public class UserRed {

	private int ID;
	private int UID;
	private long UserPhone;
	private String UserName;
	private String RedName;// 红包名称
	private int RedType;// 红包类型
	private String RedIcon;
	private String RedImg;
	private String RedDes;// 红包描述
	private long RedEffectTime;// 有效时间
	private long RedTime;// 创建时间
	public String RedLink;// 链接
	/**
	 * RID is a String while ID is an int; the two are stored separately, and neither setter
	 * touches the other.
	 */
	private String RID;
	/**
	 * Price and RedShow are public like RedLink, so they can be read or written directly as well
	 * as through their accessors.
	 */
	public double Price;//价格
	public int RedShow;//是否显示
	/**
	 * An android.graphics.Bitmap kept in memory with the record; it is null until setBm is called.
	 */
	private Bitmap bm;
	
	
	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		RID = rID;
	}

	public double getPrice() {
		return Price;
	}

	/**
	 * d is stored as given. A double keeps fractional prices but rounds in binary, so for example
	 * 0.1 + 0.2 is not exactly 0.3.
	 */
	public void setPrice(double d) {
		Price = d;
	}

	public int getRedShow() {
		return RedShow;
	}

	public void setRedShow(int redShow) {
		RedShow = redShow;
	}

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getUID() {
		return UID;
	}
	public void setUID(int uID) {
		UID = uID;
	}
	public long getUserPhone() {
		return UserPhone;
	}
	public void setUserPhone(long userPhone) {
		UserPhone = userPhone;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getRedName() {
		return RedName;
	}
	public void setRedName(String redName) {
		RedName = redName;
	}
	public int getRedType() {
		return RedType;
	}
	public void setRedType(int redType) {
		RedType = redType;
	}
	public String getRedIcon() {
		return RedIcon;
	}
	public void setRedIcon(String redIcon) {
		RedIcon = redIcon;
	}
	public String getRedImg() {
		return RedImg;
	}
	public void setRedImg(String redImg) {
		RedImg = redImg;
	}
	public String getRedDes() {
		return RedDes;
	}
	public void setRedDes(String redDes) {
		RedDes = redDes;
	}
	public long getRedEffectTime() {
		return RedEffectTime;
	}
	public void setRedEffectTime(long redEffectTime) {
		RedEffectTime = redEffectTime;
	}
	public long getRedTime() {
		return RedTime;
	}
	public void setRedTime(long redTime) {
		RedTime = redTime;
	}
	public String getRedLink() {
		return RedLink;
	}
	public void setRedLink(String redLink) {
		RedLink = redLink;
	}

	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	
	
}
