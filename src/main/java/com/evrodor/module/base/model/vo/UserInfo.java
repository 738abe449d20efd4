/*
 * Profile data that User.storeUserInfo copies into preferences field by field, and whose
 * bindAccountList replaces the whole bound-account table.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBBindAccount;

import java.util.List;

public class UserInfo {
    public long id;
    public String avatar;
    public String nickname;
    public String name;
    public String bindingMobile;
    /**
     * These are boxed, so a null can reach the matching store methods, which save it as -1.
     */
    public Long regionId;
    public Integer occupation;
    public Integer gender;
    public String birthday;
    public String description;
    public String createTime;
    public String userCode;
    public int isSetPwd;// 是否设置密码
    public int userType;// 用户类型
    public String backgroundUrl;
    public int registerType;// 注册方式
    public List<DBBindAccount> bindAccountList;
}
