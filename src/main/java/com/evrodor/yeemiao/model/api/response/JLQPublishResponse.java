/*
 * Response whose payload is a list of JLQContentData records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.JLQContentData;

import java.util.List;

public class JLQPublishResponse extends JsonResponse<List<JLQContentData>> {
}
