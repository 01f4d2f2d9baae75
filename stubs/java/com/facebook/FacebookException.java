package com.facebook;

/**
 * A stand-in for the Facebook SDK's FacebookException: a failed sign-in.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
