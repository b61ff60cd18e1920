/*
 * Handles Firebase Cloud Messaging events. On a token change it fetches the current token, forces
 * an instance-ID reset when that token matches the stored one (at most maxRefreshAttempts times
 * per process), and then registers the token and device ID through PushTokenRegistrar and
 * PushProxy. Incoming messages go to the MessageHandler singleton. MessageHandler picks a parser
 * from the major part of the "PushVersion" field and builds a Data object. It reports receipt
 * statistics when asked, then passes an Intent carrying the Data to PushManager. The static token
 * and counter fields are shared by every instance of the service in the process.
 */
package com.lib.apps2you.push_notification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.apps2you.push_notification.api.PushProxy;
import com.lib.apps2you.push_notification.exception.PushRegistrationException;
import com.lib.apps2you.push_notification.token.PushTokenRegistrar;
import com.lib.apps2you.push_notification.device.DeviceIdProvider;
import com.lib.apps2you.push_notification.response.Data;
import com.lib.apps2you.push_notification.response.Notification;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PushControllerFcm extends FirebaseMessagingService {
    /**
     * The token each newly fetched FCM token is compared against; it starts empty.
     */
    private static String storedToken = "";
    /**
     * Counts forced instance-ID resets in this process; with the limit at 2, a matching token
     * triggers at most two resets.
     */
    private static int refreshAttempts = 0;
    private static int maxRefreshAttempts = 2;


    @Override
    @SuppressLint("WrongThread")
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // All parsing and dispatch happen in MessageHandler; this service only passes itself as
        // the context for the statistics call.
        MessageHandler.getInstance().handleMessage(remoteMessage, PushControllerFcm.this);
    }

    /**
     * The token passed in is not used; the token is fetched again from FirebaseInstanceId and
     * handled when that task completes.
     */
    @Override
    public void onNewToken(final String currentToken) {
        super.onNewToken(currentToken);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed fetch does nothing: there is no reset and no registration.
                        if (task.isSuccessful()) {
                            String fcmToken = task.getResult().getToken();
                            // equalsIgnoreCase returns false for a null token, so only a non-null
                            // token that matches storedToken while refreshAttempts is below the
                            // limit triggers a reset.
                            if (storedToken.equalsIgnoreCase(fcmToken)
                                    && refreshAttempts < maxRefreshAttempts) {
                                if (fcmToken != null) {
                                    Log.d("ForceRefresh", "OLD Token" + fcmToken);
                                }
                                try {
                                    // deleteInstanceId invalidates the current ID and its token.
                                    // An IOException from it is printed and ignored, but the
                                    // attempt is still counted.
                                    FirebaseInstanceId.getInstance().deleteInstanceId();
                                    FirebaseInstanceId.getInstance().getInstanceId();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                refreshAttempts++;
                            }
                            if (fcmToken != null) {
                                Log.d("ForceRefresh", "New Token" + fcmToken);
                            }
                            // Registration runs whether or not a reset happened, and it uses
                            // fcmToken as it was fetched before any reset.
                            PushTokenRegistrar.register(PushManager.getInstance().getContext());
                            try {
                                String deviceID = DeviceIdProvider.getDeviceId(PushManager.getInstance().getContext());
                                PushProxy.registerPushSync(PushManager.getInstance().getContext(), fcmToken, deviceID);
                            } catch (PushRegistrationException e) {
                                // A PushRegistrationException is printed, logged and swallowed, so
                                // the backend registration is not retried here.
                                e.printStackTrace();
                                Log.e("Token Refresh", "" + e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Lazily created singleton that turns a RemoteMessage into Data and hands it to PushManager.
     */
    public static class MessageHandler {
        private static MessageHandler instance;

        private MessageHandler() {
        }

        public static MessageHandler getInstance() {
            if (instance == null) {
                instance = new MessageHandler();
            }
            return instance;
        }

        /**
         * Any exception while building Data is caught and logged. Data then stays null, so the
         * message is dropped with no statistics and no dispatch.
         */
        private void handleMessage(RemoteMessage remoteMessage, PushControllerFcm context) {
            Data data = null;
            try {
                Log.d("PushNotification", "1");
                String version = remoteMessage.getData().get("PushVersion");

                String major = "";
                // A version of "2.1" yields the major "2". A missing or blank version yields "",
                // and a version with no dot is used whole.
                if (version == null || version.trim().equalsIgnoreCase("")) {
                    major = "";
                } else {
                    major = remoteMessage.getData().get("PushVersion").split("\\.")[0];
                }

                // An empty major reads the notification payload, BROADCAST_TRUE reads the JSON in
                // the data map, and BROADCAST_FALSE reads the badge format. Any other major leaves
                // data null and the message is dropped.
                if (TextUtils.isEmpty(major)) {
                    data = buildNotificationData(remoteMessage);
                } else if (major.trim().equalsIgnoreCase(PushManager.BROADCAST_TRUE)) {
                    data = buildJsonData(remoteMessage);
                } else if (major.trim().equalsIgnoreCase(PushManager.BROADCAST_FALSE)) {
                    data = buildBadgeData(remoteMessage);
                }
                Log.d("PushNotification", "2");
            } catch (Exception ex) {
                ex.printStackTrace();
                if (ex.getMessage() != null) {
                    Log.d("PushNotification", "" + ex.getMessage());
                }
            }
            if (data == null) {
                Log.d("PushNotification", "Data Null");
                return;
            }
            // Receipt is reported only when the message carries a push ID and statistics were
            // enabled for it.
            if (data.getPushID() != null) {
                Log.d("PushNotification", "Push ID Null");
                if (data.getEnableStatistics()) {
                    PushProxy.addStatusReceivedPushNotificationSync(context, data.getPushID(), data.getIsBroadcast(), data.getRefId(), data.getPushVersion());
                }
            }
            logMessage(remoteMessage);
            dispatchData(data);
        }

        /**
         * getNotification() returns null for data-only messages. The resulting
         * NullPointerException is caught in handleMessage, so such messages are dropped. The image
         * is always empty in this format.
         */
        private Data buildNotificationData(RemoteMessage remoteMessage) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            Data data = new Data().setNotification(new Notification(title, body, ""));
            if (remoteMessage.getData() != null) {
                data.setDataPayload(remoteMessage.getData().get(PushManager.DATA_PAYLOAD_KEY));
            }
            return data;
        }

        private Data buildJsonData(RemoteMessage remoteMessage) throws JSONException {
            // Title and body are required: a missing NOTIFICATION_KEY entry or field throws up to
            // handleMessage, which drops the message. The same JSON string is parsed once for each
            // field.
            String newTitle = new JSONObject(remoteMessage.getData().get(PushManager.NOTIFICATION_KEY)).getString(PushManager.TITLE_KEY);
            String newBody = new JSONObject(remoteMessage.getData().get(PushManager.NOTIFICATION_KEY)).getString(PushManager.BODY_KEY);
            String newImageURL;
            String refId = "";
            String pushVersion = "";

            try {
                // The image is optional; any failure to read it leaves it empty.
                newImageURL = new JSONObject(remoteMessage.getData().get(PushManager.NOTIFICATION_KEY)).getString("image");
            } catch (Exception e) {
                newImageURL = "";
                e.printStackTrace();

            }
            try {
                refId = remoteMessage.getData().get(PushManager.REF_ID_KEY);
                pushVersion = remoteMessage.getData().get(PushManager.PUSH_VERSION_KEY);
            } catch (Exception e) {

            }
            if (refId == null) {
                refId = "";
            }
            if (pushVersion == null) {
                pushVersion = "";
            }
            boolean enableStatistics = false;
            try {
                // A missing key makes toLowerCase throw, which is caught here, so statistics
                // default to false. parseBoolean is true only for "true" in any letter case.
                enableStatistics = Boolean.parseBoolean(remoteMessage.getData().get(PushManager.ENABLE_STATISTICS_KEY).toLowerCase());
            } catch (Exception e) {

            }

            // A missing or non-integer IS_BROADCAST_KEY parses as 0. A missing close-on-click value
            // parses as false.
            return new Data().setCloseOnClick(Boolean.parseBoolean(remoteMessage.getData().get(PushManager.CLOSE_ON_CLICK_KEY)))
                    .setDataPayload(remoteMessage.getData().get(PushManager.DATA_PAYLOAD_KEY))
                    .setPushID(remoteMessage.getData().get(PushManager.PUSH_ID_KEY))
                    .setIsBroadcast(PushManager.parseIntOrDefault(remoteMessage.getData().get(PushManager.IS_BROADCAST_KEY), 0))
                    .setPushVersion(pushVersion)
                    .setRefId(refId)
                    .setNotification(new Notification(newTitle, newBody, newImageURL == null ? "" : newImageURL))
                    .setEnableStatistics(enableStatistics);
        }

        /**
         * Title and body come from the notification payload, as in buildNotificationData, so
         * data-only messages are dropped here too. The other fields are read as in buildJsonData,
         * plus a badge count.
         */
        private Data buildBadgeData(RemoteMessage remoteMessage) {
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            int badge = 0;
            String refId = "";
            String pushVersion = "";
            boolean enableStatistics = false;

            try {
                // The badge is read from the JSON in the "notification" data entry, so
                // {"badge":"3"} gives 3. A missing entry or key, or a non-integer value, leaves it
                // at 0.
                badge = Integer.parseInt(new JSONObject(remoteMessage.getData().get("notification")).getString("badge"));
            } catch (Exception e) {

            }

            try {
                refId = remoteMessage.getData().get(PushManager.REF_ID_KEY);
                pushVersion = remoteMessage.getData().get(PushManager.PUSH_VERSION_KEY);
            } catch (Exception e) {

            }
            if (refId == null) {
                refId = "";
            }
            if (pushVersion == null) {
                pushVersion = "";
            }

            try {
                enableStatistics = Boolean.parseBoolean(remoteMessage.getData().get(PushManager.ENABLE_STATISTICS_KEY).toLowerCase());
            } catch (Exception e) {

            }

            return new Data()
                    .setCloseOnClick(Boolean.parseBoolean(remoteMessage.getData().get(PushManager.CLOSE_ON_CLICK_KEY)))
                    .setDataPayload(remoteMessage.getData().get(PushManager.DATA_PAYLOAD_KEY))
                    .setPushID(remoteMessage.getData().get(PushManager.PUSH_ID_KEY))
                    .setIsBroadcast(PushManager.parseIntOrDefault(remoteMessage.getData().get(PushManager.IS_BROADCAST_KEY), 0))
                    .setPushVersion(pushVersion)
                    .setRefId(refId)
                    .setNotification(new Notification(title, body, "", badge))
                    .setEnableStatistics(enableStatistics);
        }

        private void logMessage(RemoteMessage remoteMessage) {
        }

        /**
         * The Data is carried as an intent extra under RECEIVED_NOTIFICATION_KEY and is also
         * passed to PushManager.saveData before the intent is returned.
         */
        public Intent createIntent(Data data) {
            Intent intent = new Intent();
            intent.putExtra(PushManager.RECEIVED_NOTIFICATION_KEY, data);
            PushManager.getInstance().saveData(intent, data);
            return intent;
        }

        /**
         * createIntent runs first, so the data is already saved when PushManager processes it.
         */
        public void dispatchData(Data data) {
            Intent intent = createIntent(data);
            PushManager.getInstance().processPushData(intent, data);
        }
    }

}
