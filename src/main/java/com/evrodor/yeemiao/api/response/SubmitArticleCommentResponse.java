/*
 * Returns the submitted comment as a Reply.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.vo.Reply;

@SuppressWarnings("serial")
public class SubmitArticleCommentResponse extends JsonResponse<Reply> {

}
