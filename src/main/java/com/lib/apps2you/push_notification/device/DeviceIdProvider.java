package com.lib.apps2you.push_notification.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A per-install id, created once and kept in preferences; sent to the push server as the device id. */
public class DeviceIdProvider {
    private static final String PREFS = "PUSH_DEVICE";
    private static final String KEY = "DEVICE_ID";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }

    public static String getAppGuid(Context context) {
        return getDeviceId(context);
    }
}
