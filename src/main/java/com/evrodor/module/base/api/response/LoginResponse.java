package com.evrodor.module.base.api.response;

public class LoginResponse extends ApiResponse<LoginResponse.LoginData> {

    private static final String LOGIN_VALIDATE = "011";

    /**
     * "011" also counts as success, so the caller must check needLoginValidate before treating the
     * login as done.
     */
    @Override
    public boolean isSuccessful() {
        return "00000".equals(code) || LOGIN_VALIDATE.equals(code);
    }

    public boolean needLoginValidate() {
        return LOGIN_VALIDATE.equals(code);
    }

    public static class LoginData {
        public String token;
        public int isSetPwd;
    }
}
