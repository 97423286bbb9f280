package com.velsatec.keyisdk;

/**
 * Filled from user row _id 1 by UserAccount.getUserInfo.
 */
public class UserInfo {
	public String age; // 年龄
	public String name; // 名字
	public String address; // 地址
	public int gender; // 性别
	public String modifyDate; // 最后一次修改资料时间
	public String headPortraitMd5;
	public String headPortraitUrl;

}
