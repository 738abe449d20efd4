/*
 * Login response holding whether a phone is bound and the accounts that matched, each with token,
 * login type, user id and child names.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class LoginData {

    private int bindMobileStatus; // 是否绑定手机 1:绑定
    private List<UserAccount> loginResultList;

    public void setBindMobileStatus(int bindMobileStatus) {
        this.bindMobileStatus = bindMobileStatus;
    }

    public void setLoginResultList(List<UserAccount> loginResultList) {
        this.loginResultList = loginResultList;
    }

    public int getUserAccountCount() {
        return loginResultList != null ? loginResultList.size() : 0;
    }

    public UserAccount getUserAccount(int index) {
        // An out-of-range index gives null instead of throwing, and so does any index when the
        // list is null.
        if (index < 0 || index >= getUserAccountCount()) return null;
        return loginResultList.get(index);
    }

    /**
     * 判断用户是否已绑定手机号
     */
    public boolean isPhoneNumberAvailable() {
        // Only the value 1 means bound; any other value, including the default 0, reads as not
        // bound.
        return bindMobileStatus == 1;
    }

    public static class UserAccount {
        public String token;
        public String loginTypeStr; // 登录方式
        public long userId;
        public String[] childNameList; // 儿童列表
    }
}
