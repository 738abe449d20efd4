/*
 * Wraps the returned list of JLQContentData as the response payload.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.JLQContentData;

import java.util.List;

@SuppressWarnings("serial")
public class JLQPublishResponse extends JsonResponse<List<JLQContentData>> {
}
