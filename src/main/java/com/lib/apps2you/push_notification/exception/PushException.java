package com.lib.apps2you.push_notification.exception;

/** Failure inside the push library, unchecked so callers may catch it where they choose. */
public class PushException extends RuntimeException {
    public PushException(String message) {
        super(message);
    }
}
