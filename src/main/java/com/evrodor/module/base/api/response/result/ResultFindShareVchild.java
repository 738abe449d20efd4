/*
 * Shared child id with the sharing user's id and nickname.
 */
package com.evrodor.module.base.api.response.result;

public class ResultFindShareVchild {

    /**
     * 宝贝id
     */
    public long vchildId;
    /**
     * 分享用户id
     */
    public long shareUserId;
    /**
     * 分享用户昵称
     */
    public String shareUserNickname;
}
