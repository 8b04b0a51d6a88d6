package com.smart.exception;

/**
 * Thrown by SmartActivity.loadNew: loadNew got a null value.
 */
public class NullDataException extends Exception {

    public NullDataException(String message) {
        super(message);
    }
}
