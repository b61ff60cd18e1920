package com.lib.apps2you.push_notification;

import com.google.firebase.FirebaseApp;
import com.selnenia.core.common_resources.BaseApplication;

/** Push settings shared by the token services: the FCM sender id and a pending token refresh. */
public class PushSettings {
    private static PushSettings instance;
    public boolean tokenRefreshPending;

    public static synchronized PushSettings getInstance() {
        if (instance == null)
            instance = new PushSettings();
        return instance;
    }

    public String getSender() {
        if (FirebaseApp.getApps(BaseApplication.getInstance()).isEmpty())
            return "";
        return FirebaseApp.getInstance().getOptions().getGcmSenderId();
    }
}
