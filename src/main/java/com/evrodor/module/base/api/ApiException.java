/*
 * Carries an error code and message from the API layer. The negative codes mark failures found on
 * the client, and isNetworkError and isInvalidResponse test for two of them.
 */
package com.evrodor.module.base.api;

/**
 * API错误
 *
 */
public class ApiException extends Throwable {

    /**
     * 网络错误
     */
    static final String CODE_NETWORK = "-1000";
    /**
     * 返回数据不合法
     */
    static final String CODE_INVALID_RESPONSE = "-1002";
    /**
     * 返回的JSon解析错误
     */
    static final String CODE_PARSE_ERROR = "-1003";

    private static final long serialVersionUID = -2223908018980851128L;
    /**
     * This field is separate from Throwable's own message; getDetail returns it, and getMessage is
     * not overridden.
     */
    private String message;
    private String code;

    public ApiException(Throwable cause, String code, String message) {
        super(cause);
        this.code = code;
        this.message = message;
    }

    public ApiException(Throwable cause, String code) {
        super(cause);
        this.code = code;
        // An empty string rather than null when no message is given.
        this.message = "";
    }

    public ApiException(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getDetail() {
        return message;
    }

    public boolean isNetworkError() {
        return CODE_NETWORK.equals(code);
    }

    public boolean isInvalidResponse() {
        return CODE_INVALID_RESPONSE.equals(code);
    }

    public String getCode() {
        return code;
    }

}
