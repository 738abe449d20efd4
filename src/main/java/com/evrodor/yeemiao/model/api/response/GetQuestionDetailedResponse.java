/*
 * Response whose payload is a single QuesContentData record.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.QuesContentData;

public class GetQuestionDetailedResponse extends JsonResponse<QuesContentData> {
}
