package server;

/**
 * The result codes of the app's envelope that the backend stand-in answers with. The ones the app
 * reads itself are named after where it reads them.
 */
public final class Codes {

    /** ApiResponse.isSuccessful. */
    public static final String OK = "00000";
    /** TokenInterceptor.TOKEN_REFRESH_CODE: the token has expired; the app refreshes it (user/updateLoginToken) and retries. */
    public static final String TOKEN_EXPIRED = "00200010006";
    /** TokenInterceptor.TOKEN_KICKOUT_CODE: no valid token (missing, unknown, logged out or replaced); the app logs out. */
    public static final String TOKEN_INVALID = "00600010006";
    /** AccountManager.SERVER_CODE_NO_ACCOUNT: the phone number has no account. */
    public static final String NO_ACCOUNT = "011";
    /** AccountManager.SERVER_CODE_VERIFY_EXPIRED: the verification code is wrong, used or expired. */
    public static final String VCODE_INVALID = "1006";
    /** The request's sign does not match its body. */
    public static final String BAD_SIGNATURE = "00100010001";
    /** A required parameter is missing or malformed. */
    public static final String BAD_PARAMETER = "00100010002";
    /** Wrong password. */
    public static final String WRONG_PASSWORD = "00100010003";
    /** The phone number already has an account. */
    public static final String ACCOUNT_EXISTS = "00100010004";
    /** A register / reset-password / upload token that the server did not issue or that was used. */
    public static final String BAD_TICKET = "00100010005";
    /** A sign-in way the stand-in can't check (third-party platforms, operator one-tap). */
    public static final String UNSUPPORTED = "00100010009";

    private Codes() {
    }
}
