/*
 * Wraps a list of Reply comments.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

/**
 * 评论信息响应对象
 */
public class ResultCommentList {
    public List<Reply> comments;
}
