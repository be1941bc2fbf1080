package com.wellevia.network.library.exception;

/**
 * Thrown while parsing a reply that says the user's token is no longer valid.
 */
public class TokenExpiredException extends Exception {

    public TokenExpiredException() {
        super("TokenExpiredException");
    }
}
