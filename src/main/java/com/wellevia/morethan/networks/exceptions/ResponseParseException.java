/*
 * Checked exception carrying the fixed message "ResponseParseException" and no cause.
 */
package com.wellevia.morethan.networks.exceptions;

public class ResponseParseException extends Exception {
    public ResponseParseException() {
        super("ResponseParseException");
    }
}
