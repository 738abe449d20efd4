/*
 * Holds article replies: a total count plus two Reply lists, tops and comments.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Reply;

import java.util.List;

public class ResultArticleCommentList {

    public int total;

    public List<Reply> tops;

    public List<Reply> comments;

}
