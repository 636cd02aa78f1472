package network;

/**
 * A failure of the network itself (no connection, timeout), as opposed to an error answer from
 * the backend; the request callbacks treat it like OkHttpException.
 */
public class NetworkException extends Exception {
}
