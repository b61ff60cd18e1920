/*
 * Receives the intent that PushManager hands back to the app once notification Data has been read
 * from it.
 */
package com.lib.apps2you.push_notification;

import android.content.Intent;

public interface IntentHandler {

    void handleIntent(Intent intent);
}
