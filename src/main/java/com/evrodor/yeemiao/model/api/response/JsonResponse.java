/*
 * The reply shape that Gson fills through public fields; isSuccessful is the single test of the
 * result code.
 */
package com.evrodor.yeemiao.model.api.response;

/**
 * The envelope of every API reply, read by Gson: a result code, the server's message and the
 * typed data.
 */
public class JsonResponse<T> {

    /**
     * "00000" is success.
     */
    public String code;
    public String errorMsg;
    public T data;

    public boolean isSuccessful() {
        // Constant-first, so a reply without a code counts as failed instead of throwing.
        return "00000".equals(code);
    }

    public T getData() {
        return data;
    }
}
