package se.pridatro.market.v2.com.sweb.exceptions;

/**
 * The store backend could not be reached in time: the connection or the answer timed out, or
 * there was no route to the host.
 */
public class NetworkTimeoutException extends Exception {
    public NetworkTimeoutException(String url, Throwable cause) {
        super("No answer from " + url + ": " + cause, cause);
    }
}
