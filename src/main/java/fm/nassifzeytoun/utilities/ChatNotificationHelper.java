/*
 * Builds and posts a system notification for an incoming chat message, but only while a user is
 * logged in. showChatNotification picks the chat screen to open by comparing the sender's JID with
 * the JID in the saved profile preference. It fills the launch intent with the friend's details,
 * wraps it in a PendingIntent, and posts it on the channel that chatChannel returns. The
 * notification id is the friend id when that parses as an integer, so a newer message from the
 * same friend replaces the older notification; otherwise a time-based id is used.
 */
package fm.nassifzeytoun.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chat.ChatPageActivity;
import fm.nassifzeytoun.chat.chatwithnassif.NassifChatPageActivity;
import fm.nassifzeytoun.chat.chatwithnassif.NassifProfile;
import fm.nassifzeytoun.datalayer.Models.Friend;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import storage.preferences.objects.ObjectPreferences;

public class ChatNotificationHelper {
    public static void showChatNotification(Context context, Friend friend, String USER_JID, String message) {
        if (!UserInfo.isUserLoggedin(context))
            return;

        Intent intent = new Intent();

        // Fallback id taken from the current time and truncated to int; it is replaced below when
        // the friend id parses as a number.
        int ID = (int) System.currentTimeMillis();
        NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String contentTitle = friend.getFullName();
        // Profile saved in preferences; when it or its profile is null, the notification opens
        // ChatPageActivity.
        NassifProfile profileResponse = new ObjectPreferences("ARTISTAPP", ApplicationContext.getInstance()).getObject("ChatWithArtistRsp", NassifProfile.class);
        if (profileResponse != null) {
            if (profileResponse.getProfile() != null) {
                // The comparison ignores case, so "Ab@host" matches "ab@host" and the notification
                // opens NassifChatPageActivity.
                if (profileResponse.getProfile().getFriendXmppJid().toLowerCase().equals(USER_JID.toLowerCase())) {
                    intent.setClass(context, NassifChatPageActivity.class);
                } else {
                    intent.setClass(context, ChatPageActivity.class);
                }
            } else {
                intent.setClass(context, ChatPageActivity.class);
            }
        } else {
            intent.setClass(context, ChatPageActivity.class);
        }
        // Only the part before "@" is passed, e.g. "john@host" gives "john"; USER_JID must contain
        // "@", since indexOf returns -1 otherwise and substring throws.
        intent.putExtra("USER_JID", USER_JID.substring(0, USER_JID.indexOf("@")));
        intent.putExtra("name", friend.getFullName());
        intent.putExtra("image", friend.getImagePath());
        intent.putExtra("userId", friend.getFriendGuid());
        intent.putExtra("isBlocked", friend.getBlocked());
        intent.putExtra("FRIEND_ID", friend.getFriendId());
        intent.putExtra("isMuted", friend.isMuted());
        PendingIntent pendingNotificationIntent;
        // FLAG_IMMUTABLE exists from API 23 on, so older versions get only FLAG_UPDATE_CURRENT;
        // the time-based request code gives each notification its own PendingIntent, so one
        // friend's extras do not overwrite another's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingNotificationIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingNotificationIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context, chatChannel(mNotificationMgr));
        mBuilder.setContentTitle(contentTitle)
                .setContentText(message)
                .setLargeIcon(image)
                .setContentIntent(pendingNotificationIntent)
                .setTicker(message)
                .setSmallIcon(R.drawable.ic_notifications);

        Notification mNotification = mBuilder.build();
        // Adds default sound, vibration and lights, then a green LED blinking 300 ms on and 1000
        // ms off; FLAG_AUTO_CANCEL removes the notification when it is tapped.
        mNotification.defaults |= Notification.DEFAULT_ALL;
        mNotification.ledARGB = 0xFF00FF00;
        mNotification.ledOnMS = 300;
        mNotification.ledOffMS = 1000;
        mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        try {
            // A friend id such as "42" becomes notification id 42; a non-numeric id keeps the
            // time-based id.
            ID = Integer.valueOf(friend.getFriendId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mNotificationMgr.notify(ID, mNotification);
    }

    /** The chat channel that Android 8 and later need for a notification to show; created on first use. */
    public static String chatChannel(NotificationManager manager) {
        // Calling createNotificationChannel with an existing id leaves that channel's user
        // settings in place, so running this before every notification is harmless.
        String channelId = "chat_messages";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Chat", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        return channelId;
    }
}
