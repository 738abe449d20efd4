/*
 * Profile payload passed to User.storeUserInfo, including the children that updateAllChildren
 * reconciles.
 */
package com.evrodor.yeemiao.vo;

import com.evrodor.module.base.model.db.DBChild;

import java.util.List;

public class UserInfo {
	public String bindingMobile;
	public String nickname;
	public int gender;
	public String name;
	public String avatar;
	public long id;
	public int registerType;
	public List<DBChild> childInfoList;
}
