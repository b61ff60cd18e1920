/*
 * Turns incoming push messages into system notifications that open MainActivity at a screen named
 * in the payload. The push library calls onNotificationReceived, which first checks the
 * notifications preference. onNotificationClicked then points the intent at MainActivity and adds
 * the payload's Screen value as an extra. showNotification wraps that intent in a PendingIntent
 * and posts it. getScreenFromIntent reads the screen back from a launch intent, and getInstance
 * hands out one lazily created instance.
 */
package fm.nassifzeytoun.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.lib.apps2you.push_notification.DisplayScope;
import com.lib.apps2you.push_notification.PushCallbacks;
import com.lib.apps2you.push_notification.PushManager;
import com.lib.apps2you.push_notification.response.Data;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.NotificationCenter.NZ_Notification;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier implements PushCallbacks {

    private static PushNotifier instance;
    /**
     * Must match the literal that getScreenFromIntent reads for the same extra.
     */
    String screenExtraKey = "PUSH_SCREEN";

    private PushNotifier() {

    }

    /**
     * Prefers an explicit PUSH_SCREEN extra. Otherwise it parses the Screen field from the
     * library's serialized Data payload, and returns null when neither yields a value. Lookup
     * failures, including a null extras bundle, are swallowed.
     */
    public static String getScreenFromIntent(Intent intent) {
        Data dataz = null;
        String screenz = null;
        try {
            screenz = intent.getStringExtra("PUSH_SCREEN");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (screenz != null) return screenz;
        try {
            dataz = (Data) intent.getExtras().getSerializable(PushManager.RECEIVED_NOTIFICATION_KEY);
        } catch (Exception e) {

        }
        if (dataz != null) {
            try {
                JSONObject dataPayload = new JSONObject(dataz.getDataPayload());
                screenz = dataPayload.getString("Screen");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return screenz;
    }

    public static String getScreen(NZ_Notification n) {
        return n.getScreen();
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }


    /**
     * Returns the installed versionName, or a single space when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = null;

        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = null;
        if (info != null) {
            version = info.versionName;
        } else {
            version = " ";
        }
        return version;
    }

    private void showNotification(Intent intent, NotificationManager mNM, int ID, CharSequence contentTitle, CharSequence contentText) {

        PendingIntent contentIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code comes from the millisecond clock, so each notification gets its own
            // PendingIntent rather than FLAG_UPDATE_CURRENT replacing the extras of an earlier one
            // with the same code. FLAG_IMMUTABLE is added from Android M onward.
            contentIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            contentIntent = PendingIntent.getActivity(ApplicationContext.getInstance(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationContext.getInstance());

        Bitmap bitmapIcon = BitmapFactory.decodeResource(ApplicationContext.getInstance().getResources(), R.drawable.ic_launcher);

        NotificationChannel channel = null;
        // Notification channels are required from Android O. Creating a channel whose ID already
        // exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "SampleArtist";
            String CHANNEL_NAME = "SampleArtist";
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mBuilder.setChannelId(CHANNEL_ID);
            NotificationManager manager = (NotificationManager) ApplicationContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);
        mBuilder.setSmallIcon(R.drawable.ic_notifications);
        mBuilder.setLargeIcon(bitmapIcon);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setTicker(contentText);

        Notification notif = mBuilder.build();
        // DEFAULT_ALL applies the default sound, vibration and lights. The LED then blinks green
        // 300 ms on and 1000 ms off, and AUTO_CANCEL dismisses the notification when it is tapped.
        notif.defaults |= Notification.DEFAULT_ALL;
        notif.ledARGB = Color.GREEN;
        notif.ledOnMS = 300;
        notif.ledOffMS = 1000;
        notif.flags |= Notification.FLAG_SHOW_LIGHTS;
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        mNM.notify(ID, notif);
    }


    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public DisplayScope getMode() {
        return DisplayScope.ALL_ACTIVITIES;
    }

    @Override
    public boolean isSoundEnabled() {
        return false;
    }

    @Override
    public void onNotificationReceived(Intent intent, Data data) {
        // The notifications preference defaults to true; when it is off, nothing is shown.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getInstance());
        boolean soundBol = sp.getBoolean("notifications", true);
        if (!soundBol) {
            return;
        }

        NotificationManager mNM = (NotificationManager) ApplicationContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The millisecond clock cast to int serves as the notification ID, so pushes arriving at
        // different times do not replace each other.
        int nextID = (int) System.currentTimeMillis();
        CharSequence contentTitle = data.getNotification().getTitle();
        CharSequence contentText = data.getNotification().getBody();

        // setFlags replaces rather than adds, so the flags that reach the PendingIntent are the
        // ones onNotificationClicked sets next.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Must run before showNotification, because the PendingIntent takes the intent's extras,
        // flags and target class as they stand when it is created.
        onNotificationClicked(intent, data);
        showNotification(intent, mNM, nextID, contentTitle, contentText);
    }

    @Override
    public String getApiKey() {
        // Returns the app's version name as the API key value.
        return getAppVersionName(ApplicationContext.getInstance());
    }

    @Override
    public void onNotificationClicked(Intent intent, Data data) {
        // If the payload fails to parse or lacks Screen, nothing is stored and no extra is added,
        // but the intent is still retargeted to MainActivity below.
        String screenz = "";

        JSONObject dataPayload = null;
        try {
            dataPayload = new JSONObject(data.getDataPayload());
            screenz = dataPayload.getString("Screen");
            SecurePreferences.getInstance(ApplicationContext.getInstance()).put(screenExtraKey, "" + screenz);
            intent.putExtra(screenExtraKey, "" + screenz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CLEAR_TOP with SINGLE_TOP delivers the intent to a MainActivity already at the top of
        // the task instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.setClass(ApplicationContext.getInstance(), MainActivity.class);
    }

    @Override
    public String getAppId() {
        return "";
    }
}
