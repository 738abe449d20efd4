/*
 * Response whose Result wraps a list of QuesContentData under objList.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.QuesContentData;

import java.util.List;

public class QuesListResponse extends JsonResponse<QuesListResponse.Result> {
    public static class Result {
        public List<QuesContentData> objList;

    }
}
