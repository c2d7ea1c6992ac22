/*
 * Mutable holder that a contact list fills and edits in place; most fields are public, so code may
 * set them directly or through the setters, and both routes change the same value.
 */
package com.tellevel.iframily.bean;

import java.util.List;

import android.graphics.Bitmap;

/**
 * One phone contact: its numbers (phone: all, phonenums: the mobile ones, selectPhones: the
 * ones chosen to receive the SMS), photo and the list row's read and check flags.
 */
public class ContactItemData {

	public String contactId;
	public String name;
	public boolean check;
	/**
	 * Both flags start false and are changed only by code outside this class.
	 */
	public boolean readPhoto;
	public boolean readPhone;
	/**
	 * Null until a photo is set, so a row must be able to show no picture.
	 */
	public Bitmap icon;
	/**
	 * All lists start null and nothing here creates them, so a caller must set a list before
	 * adding to it.
	 */
	public List<String> phonenums;
	public List<String> selectPhones;
	/**
	 * Unlike the other lists, phone is private and is reached only through getPhone and setPhone.
	 */
	private List<String> phone;

	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public List<String> getPhonenums() {
		return phonenums;
	}
	public void setPhonenums(List<String> phonenums) {
		this.phonenums = phonenums;
	}
	public List<String> getSelectPhones() {
		return selectPhones;
	}
	public void setSelectPhones(List<String> selectPhones) {
		this.selectPhones = selectPhones;
	}
	public List<String> getPhone() {
		return phone;
	}
	public void setPhone(List<String> phone) {
		this.phone = phone;
	}
}
