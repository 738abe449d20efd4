/*
 * Response wrapping a Page of QuesContentData.Reply items under resultPage.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.Page;
import com.evrodor.yeemiao.vo.QuesContentData;

public class AskQuestionDetailedResponse extends JsonResponse<AskQuestionDetailedResponse.Result> {
    public static class Result {

        public Page<QuesContentData.Reply> resultPage;

    }
}
