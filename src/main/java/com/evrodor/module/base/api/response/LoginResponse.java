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

    /**
     * A third-party sign-in the server wants validated answers with the same "011".
     */
    public boolean needThirdLoginValidate() {
        return needLoginValidate();
    }

    /**
     * Binding a phone that is already registered: the server asks for validation with "011".
     */
    public boolean bindRegisteredPhoneValidate() {
        return needLoginValidate();
    }

    public static class LoginData {
        public String token;
        public int isSetPwd;
    }
}
