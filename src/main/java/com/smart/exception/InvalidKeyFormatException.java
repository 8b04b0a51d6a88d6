package com.smart.exception;

/**
 * Thrown by SmartActivity.loadNew: loadNew got a key that is not a non-empty String.
 */
public class InvalidKeyFormatException extends Exception {

    public InvalidKeyFormatException(String message) {
        super(message);
    }
}
