/*
 * Serializable record of one group, held as plain fields with getter and setter pairs and no
 * checks, so any value, null strings included, is stored as given. UserGroupAndRed copies every
 * field of it except Count through its constructor.
 */
package com.tellevel.iframily.bean;

import java.io.Serializable;

public class UserGroup  implements Serializable {

	
	private int Effect;
	private int GID;
	private String GroupName;
	private int GroupType;
	private String GroupIcon;
	private int PID;
	private int MaxNum;
	private String Describes;
	private int UID;
	/**
	 * CreateTime and QuitTime are longs, unlike the int ids, so values beyond the int range fit
	 * here.
	 */
	private long CreateTime;
	private long QuitTime;
	/**
	 * Count is the only field UserGroupAndRed does not copy, so code that builds one from a group
	 * must carry Count separately.
	 */
	private int Count;
	
	public int getEffect() {
		return Effect;
	}
	public void setEffect(int effect) {
		Effect = effect;
	}
	public int getGID() {
		return GID;
	}
	public void setGID(int gID) {
		GID = gID;
	}
	public String getGroupName() {
		return GroupName;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public int getGroupType() {
		return GroupType;
	}
	public void setGroupType(int groupType) {
		GroupType = groupType;
	}
	public String getGroupIcon() {
		return GroupIcon;
	}
	public void setGroupIcon(String groupIcon) {
		GroupIcon = groupIcon;
	}
	public int getPID() {
		return PID;
	}
	public void setPID(int pID) {
		PID = pID;
	}
	public int getMaxNum() {
		return MaxNum;
	}
	public void setMaxNum(int maxNum) {
		MaxNum = maxNum;
	}
	public String getDescribes() {
		return Describes;
	}
	public void setDescribes(String describes) {
		Describes = describes;
	}
	
	public int getUID() {
		return UID;
	}
	public void setUID(int uID) {
		UID = uID;
	}
	public long getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}
	public long getQuitTime() {
		return QuitTime;
	}
	public void setQuitTime(long quitTime) {
		QuitTime = quitTime;
	}
	public int getCount() {
		return Count;
	}
	public void setCount(int count) {
		Count = count;
	}
	
	
	
	
	
}
