package fm.nassifzeytoun.uploader.download.notification;

import android.app.Application;

import fm.nassifzeytoun.notification.cache.NotificationCacheManager;

/** Download notifications are tracked in the same cache of shown notification ids as the upload ones. */
public final class NotificationTracker {
    public static NotificationCacheManager getInstance(Application application) {
        return NotificationCacheManager.getInstance(application);
    }
}
