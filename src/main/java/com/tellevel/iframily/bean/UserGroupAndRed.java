/*
 * Flattens a UserGroup and one red packet entry into a single object. The constructor copies the
 * group fields, and the user and red packet fields are filled afterwards through setters. Unlike
 * UserGroup it is not Serializable, and it has no Count, RID, Price, RedShow or bitmap field.
 */
package com.tellevel.iframily.bean;

public class UserGroupAndRed {

	private int ID;
	private long UserPhone;
	private String UserName;
	private String RedName;// 红包名称
	private int RedType;// 红包类型
	private String RedIcon;
	private String RedImg;
	private String RedDes;// 红包描述
	private long RedEffectTime;// 有效时间
	private long RedTime;// 创建时间
	/**
	 * RedLink is public and also has a getter and setter, so code can change it without going
	 * through setRedLink.
	 */
	public String RedLink;// 链接

	// 群组信息
	 
	private int Effect;
	private int GID;
	private String GroupName;
	private int GroupType;
	private String GroupIcon;
	private int PID;
	private int MaxNum;
	private String Describes;
	private int UID;
	private long CreateTime;
	private long QuitTime;
	
	/**
	 * Copies eleven group fields one by one. userGroup must not be null, or the first getter call
	 * throws NullPointerException. The String fields refer to the same String objects as the
	 * source, which Strings being immutable makes harmless. ID, UserPhone, UserName and the Red
	 * fields stay at 0 or null until their setters run.
	 */
	public UserGroupAndRed(UserGroup userGroup) {
		this.Effect = userGroup.getEffect();
		this.GID=userGroup.getGID();
		
		this.GroupName=userGroup.getGroupName();
		this.GroupType=userGroup.getGroupType();
		this.GroupIcon=userGroup.getGroupIcon();
		
		this.PID=userGroup.getPID();
		this.MaxNum=userGroup.getMaxNum() ;
		this.Describes=userGroup.getDescribes() ;
		this.UID= userGroup.getUID();
		this.CreateTime=userGroup.getCreateTime() ;
		// Count is not copied; this class has no field for it.
		this.QuitTime=userGroup.getQuitTime();
	}
	
	
	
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

	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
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
	
	
}
