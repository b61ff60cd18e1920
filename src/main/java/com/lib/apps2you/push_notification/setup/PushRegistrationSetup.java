package com.lib.apps2you.push_notification.setup;

import android.content.Context;

import com.lib.apps2you.push_notification.device.DeviceIdProvider;

/** Prepares the push library when a Firebase service starts: the device id exists before any registration. */
public class PushRegistrationSetup {
    public static void initialize(Context context) {
        DeviceIdProvider.getDeviceId(context);
    }
}
