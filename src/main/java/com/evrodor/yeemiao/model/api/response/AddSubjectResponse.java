package com.evrodor.yeemiao.model.api.response;

/**
 * The answer to a new circle post: the new subject's id.
 */
public class AddSubjectResponse extends JsonResponse<Long> {
}
