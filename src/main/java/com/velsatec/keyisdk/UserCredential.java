package com.velsatec.keyisdk;

/**
 * Filled from the accounts row. Requests send only mToken and mUserId.
 */
public class UserCredential {
	public String mToken; // Token
	public String mUserId; // 用户id
	public String mEmail; // 用户注册邮箱
	public String mLastVisit; // 最后一次访问时间
	public String mRegisterTime; // 注册时间
	public String mMemberId;
	public String mName; // 用户名称
	public int mUserType; // 客户类型
	public int mUserStatus; // 用户状态
}
