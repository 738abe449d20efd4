/*
 * Wraps the full QuesContentData of one question as the payload.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.QuesContentData;

@SuppressWarnings("serial")
public class GetQuestionDetailedResponse extends JsonResponse<QuesContentData> {


}
