/*
 * Forwards getAppGuid to device.DeviceIdProvider, whose app guid is the stored per-install device
 * id.
 */
package com.lib.apps2you.push_notification.util;

import android.content.Context;

public class DeviceIdProvider {
    public static String getAppGuid(Context context) {
        return com.lib.apps2you.push_notification.device.DeviceIdProvider.getAppGuid(context);
    }
}
