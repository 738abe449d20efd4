package server;

/**
 * A refusal of the backend stand-in: its code and message go into the reply's envelope
 * ({"code":code,"errorMsg":message,"data":null}).
 */
public class ApiError extends Exception {

    private static final long serialVersionUID = 1L;

    public final String code;

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }
}
