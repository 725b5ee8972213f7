package com.pelrivo.regional.alertmanager;

/**
 * Wraps a database or processing failure of the alert manager with the original message.
 */
public class AlertException extends Exception {

    public AlertException(String message) {
        super(message);
    }
}
