/*
 * Holds a failed request's code and message as two strings set once; isNetworkError sorts the code
 * by exact text match against four fixed client codes.
 */
package com.evrodor.yeemiao.model.api;

/**
 * The error that a request ends with: the server's code and message, or one of the client's own
 * codes (-998 to -1001 network failures, -1002 server status, -1003 parse failure).
 */
public class HError {

    private String errorCode;
    private String errorMsg;

    public HError(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The codes that ResponseListener.onError shows as a timeout or a missing network.
     */
    public boolean isNetworkError() {
        // Compared constant-first, so a null code gives false; any other code, such as "-1002",
        // counts as not a network error.
        return "-998".equals(errorCode) || "-999".equals(errorCode) || "-1000".equals(errorCode)
                || "-1001".equals(errorCode);
    }
}
