/*
 * Receives the outcome of APICalls.checkVersionControl: one of four server verdicts with the
 * server's message, or a failure text.
 */
package com.lib.apps2you.push_notification.api.listener;

/** Result of the version-control check. */
public interface CheckVersionListener {
    void allowAccess(String result, OnActionTaken callback);

    void denyAccess(String result, OnActionTaken callback);

    void failure(String result);

    void forceUpdate(String result, OnActionTaken callback);

    void optionalUpdate(String result, OnActionTaken callback);
}
