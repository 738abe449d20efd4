/*
 * Response whose payload is a single Reply record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.Reply;

public class SubmitArticleCommentResponse extends JsonResponse<Reply> {

}
