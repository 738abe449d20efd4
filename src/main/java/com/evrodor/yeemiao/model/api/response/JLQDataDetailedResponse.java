/*
 * Response for one JLQContentData record that also accepts the POST_NOT_EXIST code as success.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.JLQContentData;

public class JLQDataDetailedResponse extends JsonResponse<JLQContentData> {

    private static final String POST_NOT_EXIST = "01000100000";

    /**
     * Either "00000" or POST_NOT_EXIST counts as success, so the code "01000100000" makes both
     * this method and isPostNotExist return true.
     */
    @Override
    public boolean isSuccessful() {
        return "00000".equals(code) || POST_NOT_EXIST.equals(code);
    }

    /**
     * Lets callers tell a missing post apart from a normal success, since both pass isSuccessful.
     */
    public boolean isPostNotExist() {
        return POST_NOT_EXIST.equals(code);
    }
}
