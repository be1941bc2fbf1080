/*
 * Checked exception that carries only a message describing a failed band exchange.
 */
package com.caltevan.bsbandlib.exception;

/**
 * 与手环通信时发生的错误
 */
public class BSBandException extends Exception {

    public BSBandException(String message) {
        super(message);
    }
}
