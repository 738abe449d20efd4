package com.evrodor.module.base.api.response.result;

/**
 * A request by another user to share one of the user's children.
 */
public class ResultGetApplyVchild {

    /**
     * 宝贝id
     */
    public long vchildId;
    /**
     * 申请用户id
     */
    public long applyUserId;
    /**
     * 申请用户昵称
     */
    public String applyUserNickname;
}
