package com.smart.exception;

/**
 * Thrown by SmartActivity.loadNew: loadNew got an odd number of key/value arguments.
 */
public class WronNumberOfArgumentsException extends Exception {

    public WronNumberOfArgumentsException(String message) {
        super(message);
    }
}
