/*
 * Public fields for one user entry in a follow list: profile text, whether the user is followed,
 * and counts of fans, follows and posts.
 */
package com.evrodor.module.base.model.vo;

public class UserFollower {
    /**
     * 用户头像
     */
    public String userAvatar;
    /**
     * id
     */
    public long userId;
    /**
     * 用户简介
     */
    public String userDescription;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 是否关注
     */
    public boolean isFollow;

    public int fromType;
    /**
     * 粉丝数
     */
    public int fansNum;
    /**
     * 关注数
     */
    public int followNum;
    /**
     * 帖子数
     */
    public int subjectNum;
}
