package server;

/**
 * A refusal of the backend stand-in: its code and message go into the reply's envelope
 * ({"code":code,"errorMsg":message,"data":null}).
 */
public class ApiError extends Exception {

    private static final long serialVersionUID = 1L;

    public final String code;
    /** The data sent with the code (an answer that the app reads with its own success codes). */
    public final Object data;

    public ApiError(String code, String message) {
        this(code, message, null);
    }

    public ApiError(String code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
