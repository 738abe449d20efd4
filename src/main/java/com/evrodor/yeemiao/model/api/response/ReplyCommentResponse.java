/*
 * The payload type is this class itself, which carries the id and contents fields.
 */
package com.evrodor.yeemiao.model.api.response;

public class ReplyCommentResponse extends JsonResponse<ReplyCommentResponse> {
    // 帖子Id
    public long id;

    // 帖子完整的评论数量
    public String contents;
}
