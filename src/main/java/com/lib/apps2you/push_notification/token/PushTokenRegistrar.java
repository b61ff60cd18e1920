/*
 * register only runs PushRegistrationSetup.initialize, which creates and stores the device id when
 * it is absent.
 */
package com.lib.apps2you.push_notification.token;

import android.content.Context;

import com.lib.apps2you.push_notification.setup.PushRegistrationSetup;

public class PushTokenRegistrar {
    public static void register(Context context) {
        PushRegistrationSetup.initialize(context);
    }
}
