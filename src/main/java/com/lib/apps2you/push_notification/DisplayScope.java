/*
 * Lists the two display modes that PushManager.getActivityScope returns from its settings.
 */
package com.lib.apps2you.push_notification;

public enum DisplayScope {
    SPLASH_ONLY,
    ALL_ACTIVITIES
}
