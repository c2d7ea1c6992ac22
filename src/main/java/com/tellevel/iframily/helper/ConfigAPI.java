/*
 * Collects the server endpoint addresses used by the app's HTTP calls. It holds no logic: callers
 * send requests to these strings or append query text to them. Almost all point to the app_api
 * service on one host over HTTPS, grouped by path under user, Group, GroupMember, Inviter, Order,
 * Product and Red. A few plain-HTTP pages sit elsewhere. Some values end in a slash and others do
 * not, so anything appended must match the form of the constant it extends.
 */
package com.tellevel.iframily.helper;

public class ConfigAPI {
	/**
	 * The paths mix lowercase user and capitalised User; keep each exactly as written when adding
	 * or comparing endpoints.
	 */
	public static final String APIUserReg = "https://203.0.113.133/app_api/user/RegisterUser/";
	public static final String APIUserUserAccountInfo="https://203.0.113.133/app_api/User/GetUserAccountInfo";
	public static final String APIUserCashoutRecord="https://203.0.113.133/app_api/User/AddUserCashoutRecord";
	public static final String APIUserLogin = "https://203.0.113.133/app_api/user/Login/";
	/**
	 * Same path as GetUserRedInfo below, except for the trailing slash.
	 */
	public static final String APIRedList = "https://203.0.113.133/app_api/User/GetUserRedInfo/";
	public static final String APIUserCode = "https://203.0.113.133/app_api/user/SecurityCode/";
	public static final String APIUserCodeByChangePassword="https://203.0.113.133/app_api/user/SecurityCodeByChangePassword/";
	public static final String APIUserCashRecord="https://203.0.113.133/app_api/User/GetUserCashoutRecordList";
	public static final String APIUserEditPwd="https://203.0.113.133/app_api/User/EditPwd";
	public static final String APIGroupList = "https://203.0.113.133/app_api/GroupMember/GetGroupByUid/";
	public static final String APIGroupAdd = "https://203.0.113.133/app_api/Group/AddGroup/";
	public static final String APIGroupMemberQuitGroup="https://203.0.113.133/app_api/GroupMember/QuitGroup";
	public static final String APIGroupMembersByGid="https://203.0.113.133/app_api/GroupMember/GetGroupMembersByGid";
	public static final String APIGetScoreByID="https://203.0.113.133/app_api/Group/GetScoreByID";
	public static final String APIGetPolicyPrice="https://203.0.113.133/app_api/Group/GetPolicyPrice";
	public static final String APIGetAllGroupList="https://203.0.113.133/app_api/Inviter/GetAllGroupList";
	public static final String APIInviterUser="https://203.0.113.133/app_api/Inviter/InviterUser";
	public static final String APIReadInfo="https://203.0.113.133/app_api/Inviter/ReadInfo";
	public static final String APIJoinGroup="https://203.0.113.133/app_api/GroupMember/JoinGroup";
	public static final String APIUserEditUser="https://203.0.113.133/app_api/User/EditUserInfo";
	/**
	 * The constant ends in Imgr while the path ends in AndroidUploadImg.
	 */
	public static final String APIUserUploadImgr="https://203.0.113.133/app_api/User/AndroidUploadImg";
	

	public static final String TuanRedUseRecord="https://203.0.113.133/app_api/Red/AddRedDetail";
	
	/**
	 * Points to a different host over plain HTTP, and to a page rather than an app_api endpoint.
	 */
	public static final String TuanMyRed="http://203.0.113.130/ired_supert/Tuan_My.aspx";
	//流量红包部分
	
	//个人订单创建接口
	public static final String AddOrder="https://203.0.113.133/app_api/Order/AddOrder";
	/**
	 * Differs from AddOrder only in the final path segment, addtestorder.
	 */
	public static final String Add_Order="https://203.0.113.133/app_api/Order/addtestorder";
	//个人订单删除接口
	public static final String DeleteOrder="https://203.0.113.133/app_api/Order/DeleteOrder";
	//个人订单更新接口
	public static final String UpdateOrder="https://203.0.113.133/app_api/Order/UpdataOrder";
	//个人订单查看订单信息接口
	public static final String APIGetOrderInfo="https://203.0.113.133/app_api/Order/GetOrderInfo";
	//个人订单列表接口
	public static final String GetOrderListByUID="https://203.0.113.133/app_api/Order/GetOrderListByUID";
	//红包查询接口
	public static final String GetUserRedInfo="https://203.0.113.133/app_api/User/GetUserRedInfo";
	//红包更新接口
	public static final String EditUserRed = "https://203.0.113.133/app_api/User/EditUserRed" ;
	/**
	 * The constant name and the path differ: the request goes to GetRedHistory.
	 */
	public static final String GetRedUseCount="https://203.0.113.133/app_api/User/GetRedHistory";
	//产品列表查询接口
	public static final String APIGetProductInfo="https://203.0.113.133/app_api/Product/GetProductInfo";
	public static final String APIProductListByUid="https://203.0.113.133/app_api/Product/GetProductListByUid";
	//用户充值卡信息读取接口
	public static final String GetCardListByUID = "https://203.0.113.133/app_api/User/GetCardListByUID" ;
	//手机用户信息读取接口
	public static final String APIGetUserInfo="https://203.0.113.133/app_api/User/GetUserInfo";
	public static final String APIGetUserInfoByPhone="https://203.0.113.133/app_api/User/GetUserInfoByPhone";
	public static final String APIServiceListByUID="https://203.0.113.133/app_api/user/GetServiceListByUID";
	public static final String APIAddUserAddressInfo="https://203.0.113.133/app_api/User/AddUserAddressInfo";
	public static final String APIDelUserAddressInfo="https://203.0.113.133/app_api/User/DelUserAddressInfo";
	public static final String APIGetAddressListByUID="https://203.0.113.133/app_api/User/GetAddressListByUID";
	public static final String APIEditUserAddressInfo="https://203.0.113.133/app_api/User/EditUserAddressInfo";
	public static final String APIAddUserCardInfo="https://203.0.113.133/app_api/User/AddUserCardInfo";
	public static final String APIDelUserCardInfo="https://203.0.113.133/app_api/User/DelUserCardInfo";
	
	
	//流量红包充值接口
	public static final String Recharge="https://203.0.113.133/app_api/User/UserRechargeByOid";
	//充值支付接口URL
	public static final String Ad_Pay="http://203.0.113.133/sp/ad_pay.aspx";
	//充值支付接口ReturnURL
	public static final String Check_Pay="https://203.0.113.133/app_api/User/CheckPay";
	
	
	/**
	 * final static here means the same as static final above; the order of modifiers changes
	 * nothing.
	 */
	public final static String CheckPhone="https://203.0.113.133/app_api/User/ValidationPhone";
	public final static String CheckGXPhone = "https://203.0.113.133/app_api/User/ValidationGxPhone";
	//红包机制参数获取接口
	public final static String RedPercent="https://203.0.113.133/app_api/Red/GetRedPercent";
	public final static String RedTotal="https://203.0.113.133/app_api/Red/GetRedTotal";
	
	//使用红包接口
	public final static String UseRedFree="https://203.0.113.133/app_api/Red/UseRedFree";
	//领取红包数据接口
	public final static String GetRedFree="https://203.0.113.133/app_api/Red/GetRedFree";
	//未领取红包数据接口
	public final static String RedFreeState="https://203.0.113.133/app_api/Red/GetRedFreeState";

}
