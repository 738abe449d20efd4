package server;

/**
 * One path of the backend stand-in: computes the "data" of the reply from the call and the
 * server's state, or refuses with an ApiError.
 */
public interface Endpoint {

    Object handle(Call call) throws ApiError;
}
