/*
 * Settings and event hooks for push handling: enablement, debug and sound flags, API credentials,
 * display scope, and received and clicked events carrying the parsed Data.
 */
package com.lib.apps2you.push_notification;

import android.content.Intent;

import com.lib.apps2you.push_notification.response.Data;

public interface PushCallbacks {
    boolean isEnabled();

    boolean isDebugEnabled();

    String getApiKey();
    String getAppId();


    boolean isSoundEnabled();

    void onNotificationReceived(Intent intent, Data data);

    void onNotificationClicked(Intent intent, Data data);

    DisplayScope getMode();
}
