/*
 * Post detail response in which a post that no longer exists is an expected outcome.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.JLQData;

/**
 * 获取社区某个帖子详情
 */
public class JLQDataDetailedResponse extends ApiResponse<JLQData> {

    private static final String POST_NOT_EXIST = "01000100000";

    @Override
    public boolean isSuccessful() {
        // Only "00000" or the not-exist code count as success; isPostNotExist tells them apart.
        return "00000".equals(code) || POST_NOT_EXIST.equals(code);
    }

    /**
     * 帖子不存在
     *
     * @return Yes / No
     */
    public boolean isPostNotExist() {
        return POST_NOT_EXIST.equals(code);
    }
}
