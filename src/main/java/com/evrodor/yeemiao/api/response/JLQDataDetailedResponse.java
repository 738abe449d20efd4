/*
 * Fetches one JLQContentData post and widens success to cover the not-exist code as well.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.JLQContentData;

@SuppressWarnings("serial")
public class JLQDataDetailedResponse extends JsonResponse<JLQContentData> {

    private static final String POST_NOT_EXIST = "01000100000";

    /**
     * Accepts "00000" or POST_NOT_EXIST as success, so callers tell the two apart with
     * isPostNotExist.
     */
    @Override
    public boolean isSuccessful() {
        return "00000".equals(code) || POST_NOT_EXIST.equals(code);
    }

    public boolean isPostNotExist() {
        return POST_NOT_EXIST.equals(code);
    }
}
