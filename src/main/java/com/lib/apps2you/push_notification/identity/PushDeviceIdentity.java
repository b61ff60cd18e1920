/*
 * Returns the per-install device id by delegating to device.DeviceIdProvider, which creates it on
 * first use.
 */
package com.lib.apps2you.push_notification.identity;

import android.content.Context;

import com.lib.apps2you.push_notification.device.DeviceIdProvider;

public class PushDeviceIdentity {
    public static String getDeviceIdentity(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }
}
