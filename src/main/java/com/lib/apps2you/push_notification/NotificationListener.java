/*
 * Mirrors the notifications this app is currently showing. Whenever any notification is posted or
 * removed, the static activeNotifications list is cleared and refilled from the system's active
 * notifications, keeping only those whose package name matches this app's.
 */
package com.lib.apps2you.push_notification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

@SuppressLint("OverrideAbstract")
public class NotificationListener extends NotificationListenerService {
    /**
     * Package-visible and static, so other classes in this package can read it directly; each
     * refresh replaces its whole content.
     */
    static ArrayList<StatusBarNotification> activeNotifications = new ArrayList<>();

    private void refreshActiveNotifications() {
        activeNotifications.clear();
        StatusBarNotification[] statusBarNotifications = getActiveNotifications();
        for (StatusBarNotification legacyNotification : statusBarNotifications) {
            if (legacyNotification.getPackageName().equals(getApplicationContext().getPackageName())) {
                activeNotifications.add(legacyNotification);
            }
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        refreshActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        refreshActiveNotifications();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
}
