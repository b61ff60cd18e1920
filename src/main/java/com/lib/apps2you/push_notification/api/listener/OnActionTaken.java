/*
 * A no-argument callback passed to each CheckVersionListener verdict method.
 */
package com.lib.apps2you.push_notification.api.listener;

public interface OnActionTaken {
    void onActionTaken();
}
