// Stand-in for Fetch 1.x (com.tonyodev.fetch, not served by any registry): a request that could not be queued.
package com.tonyodev.fetch.exception;

public class EnqueueException extends RuntimeException {
    private final int errorCode;

    public EnqueueException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
