package com.lib.apps2you.push_notification.exception;

/** No usable push registration (none stored, corrupted, or no FCM token). */
public class PushRegistrationException extends PushException {
    public PushRegistrationException(String message) {
        super(message);
    }
}
