/*
 * Public fields for a user's home page: avatar, nickname, region id, description, a cancellation
 * flag, background URL and user type.
 */
package com.evrodor.module.base.model.vo;

public class UserHomePageInfo {
    /**
     * 头像
     */
    public String avatar;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 用户地址
     */
    public long regionId;
    /**
     * 用户描述
     */
    public String description;
    /**
     * 当前用户是否注销
     */
    public int isCancel;

    public String backgroundUrl;

    public int userType;
}
