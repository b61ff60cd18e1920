/*
 * Builds upload notifications from custom small and big layouts, keeping each built notification
 * and its two view trees by notification ID so callers can later edit those views and post them
 * again. Subclasses supply the context and a NotificationSettings holding layout, icon, view and
 * intent IDs. A single lazily created compat builder is reused by every build, so each call
 * overwrites the options left by the previous one before building.
 */
package fm.nassifzeytoun.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.HashMap;

public abstract class NotificationBuilder {

    public abstract Context getContext();
    public abstract NotificationSettings getSettings();

    /**
     * Keyed by notification ID; each build for an ID replaces the earlier entry, so lookups return
     * the latest notification and views.
     */
    private HashMap<Integer, Notification> hmNotification = new HashMap<>();
    private HashMap<Integer, RemoteViews> hmRemoteViewsBig = new HashMap<>();
    private HashMap<Integer, RemoteViews> hmRemoteViewsSmall = new HashMap<>();
    /**
     * Created on first use by getNotificationBuilder and then shared by all notification IDs.
     */
    private NotificationCompat.Builder notificationBuilder = null;

    private RemoteViews getBigContentView() {
        return new RemoteViews(getContext().getPackageName(), getSettings().layoutBigID);
    }

    private RemoteViews getSmallContentView() {
        return new RemoteViews(getContext().getPackageName(), getSettings().layoutSmallID);
    }

    /**
     * The upload manager calls this with isNew true when an upload starts or resumes and false
     * when it pauses.
     */
    public final Notification build(int notificationID, boolean isNew) {
        // Fresh view trees per build; the maps below keep them so the upload manager can later set
        // progress and buttons on exactly these instances.
        RemoteViews rvSmall = getSmallContentView();
        RemoteViews rvBig = getBigContentView();

        NotificationCompat.Builder builder = getNotificationBuilder();
        builder.setSmallIcon(getSettings().smallIcon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(getSettings().pendingIntent);
        builder.setCustomContentView(rvSmall);
        builder.setCustomBigContentView(rvBig);
        builder.setPriority(Notification.PRIORITY_MAX);
        // Ongoing only while the upload runs; building with false, as a pause does, lets the user
        // dismiss it.
        builder.setOngoing(isNew);

        // Channels exist only from Android O on, and there a notification needs a registered
        // channel to be shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "SampleArtist";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "SampleArtist",
                    NotificationManager.IMPORTANCE_LOW);
            builder.setChannelId(channelId);
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        Notification notification = builder.build();

        hmNotification.put(notificationID, notification);
        hmRemoteViewsBig.put(notificationID, rvBig);
        hmRemoteViewsSmall.put(notificationID, rvSmall);
        return notification;
    }

    public RemoteViews getBigRemoteByID(int id) {
        return hmRemoteViewsBig.get(id);
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        // Created with the context alone; the channel ID is set on it per build on Android O and
        // later.
        if (notificationBuilder == null)
            notificationBuilder = new NotificationCompat.Builder(getContext());
        return this.notificationBuilder;
    }

    public Notification getNotificationByID(int id) {
        return hmNotification.get(id);
    }

    public RemoteViews getSmallRemoteByID(int id) {
        return hmRemoteViewsSmall.get(id);
    }


    /**
     * Inner, non-static class, so creating one needs an enclosing NotificationBuilder. The
     * nullable Integer IDs mark optional views: the upload manager skips the pause button,
     * progress bar or title whose ID is null.
     */
    public class NotificationSettings {

       protected Integer titleResource;
       protected int smallIcon;
       protected int layoutSmallID;
       protected int layoutBigID;
       protected Integer btnPause;
       protected Integer playButtonIcon;
       protected Integer pauseButtonIcon;
       protected Integer stopButtonIcon;
       protected PendingIntent pendingIntent;
       protected Integer progressBar;
       public Intent intentPlay;
       public Intent intentPause;

        public NotificationSettings(Integer titleResource, int smallIcon, int layoutSmallID, int layoutBigID, Integer btnPause, Integer playButtonIcon, Integer pauseButtonIcon, Integer stopButtonIcon, PendingIntent pendingIntent, Integer progressBar, Intent intentPlay, Intent intentPause) {
            this.titleResource = titleResource;
            this.smallIcon = smallIcon;
            this.layoutSmallID = layoutSmallID;
            this.layoutBigID = layoutBigID;
            this.btnPause = btnPause;
            this.playButtonIcon = playButtonIcon;
            this.pauseButtonIcon = pauseButtonIcon;
            this.stopButtonIcon = stopButtonIcon;
            this.pendingIntent = pendingIntent;
            this.progressBar = progressBar;
            this.intentPlay = intentPlay;
            this.intentPause = intentPause;
        }
    }
}
