/*
 * Returns the replies to a question as a Page of QuesContentData.Reply, wrapped in resultPage.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.Page;
import com.evrodor.yeemiao.vo.QuesContentData;

@SuppressWarnings("serial")
public class AskQuestionDetailedResponse extends JsonResponse<AskQuestionDetailedResponse.Result> {

    public static class Result {

        public Page<QuesContentData.Reply> resultPage;

    }
}
