/*
 * Holds the reply code, the message and the data. isSuccessful compares the literal with the code,
 * so a null code counts as failure rather than throwing.
 */
package com.evrodor.module.base.api.response;

/**
 * The envelope of every API reply: a result code, the server's message and the typed data.
 */
public class ApiResponse<T> {

    /**
     * "00000" is success; subclasses may accept further codes.
     */
    public String code;
    public String errorMsg;
    private T data;

    public boolean isSuccessful() {
        return "00000".equals(code);
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
