/*
 * The reply id and contents sit on the response itself, which is typed as its own payload.
 */
package com.evrodor.yeemiao.api.response;

@SuppressWarnings("serial")
public class ReplyCommentResponse extends JsonResponse<ReplyCommentResponse> {

    public long id;// 回复id
    public String contents;// 回复内容

}
