/*
 * Serializable together with its nested ProductTypeBean, so a whole product can go through Java
 * serialization; every field is read-only after parsing.
 */
package com.tellevel.iframily.bean;

import java.io.Serializable;

/**
 * One product card. BeginTime is in seconds; RID "8888" marks the cash red packet card and
 * State 2 a card that has not opened yet.
 */
public class Product implements Serializable {

	private int PID;
	private String ProductName;
	private double Price;
	/**
	 * Must stay Serializable as well, or serializing a Product throws NotSerializableException.
	 */
	private ProductTypeBean Product_Parameter;
	private String Describes;
	private String ProductImgs;
	private String ProductImg;
	private String ProductBigImg;
	private int ProductType;
	private String IfGroup;
	/**
	 * RID is a String, so test the "8888" card with equals, not ==.
	 */
	private String RID;
	private String ProductLink;
	private int State;
	private String Policy;
	private String GroupBtnText;
	private String RedBtnText;
	/**
	 * Seconds; multiply by 1000 for millisecond APIs, so 1 becomes 1000.
	 */
	private long BeginTime;

	/**
	 * The choices of a product, each a comma separated list.
	 */
	public static class ProductTypeBean implements Serializable {

		/**
		 * Each choice is one String; split it on ',' to get the options, so "red,blue" gives two
		 * options, and check for null first because a missing key leaves null.
		 */
		private String colors;
		private String taocan;
		private String models;
		private String country;

		public String getColors() {
			return colors;
		}
		public String getTaocan() {
			return taocan;
		}
		public String getModels() {
			return models;
		}
		public String getCountry() {
			return country;
		}
	}

	public int getPID() {
		return PID;
	}
	public String getProductName() {
		return ProductName;
	}
	public double getPrice() {
		return Price;
	}
	public ProductTypeBean getProduct_Parameter() {
		return Product_Parameter;
	}
	public String getDescribes() {
		return Describes;
	}
	public String getProductImgs() {
		return ProductImgs;
	}
	public String getProductImg() {
		return ProductImg;
	}
	public String getProductBigImg() {
		return ProductBigImg;
	}
	public int getProductType() {
		return ProductType;
	}
	public String getIfGroup() {
		return IfGroup;
	}
	public String getRID() {
		return RID;
	}
	public String getProductLink() {
		return ProductLink;
	}
	public int getState() {
		return State;
	}
	public String getPolicy() {
		return Policy;
	}
	public String getGroupBtnText() {
		return GroupBtnText;
	}
	public String getRedBtnText() {
		return RedBtnText;
	}
	public long getBeginTime() {
		return BeginTime;
	}
}
