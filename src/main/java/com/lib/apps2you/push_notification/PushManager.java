/*
 * Runs push-notification setup as a singleton application lifecycle listener. Get it with
 * getInstance(), then call init() with the intent handler, version listener, settings callbacks
 * and context before any lifecycle callback fires, because those callbacks use settings and
 * intentHandler without null checks. When an activity starts, it resets the retry budget and asks
 * for a version check. When a login-required screen loads, it requests zones and schedules FCM
 * registration attempts that repeat on a timer until one registers or the trial limit is reached.
 * On screen load and on resume it rebuilds notification Data from the intent and hands the intent
 * to the app, and incoming pushes are followed by trimming the oldest untagged notifications.
 */
package com.lib.apps2you.push_notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import com.selnenia.core.common_resources.BaseActivity;
import com.selnenia.core.common_resources.BaseApplication;
import com.selnenia.core.common_resources.listener.ApplicationLifeCycleListener;
import com.lib.apps2you.push_notification.api.APICalls;
import com.lib.apps2you.push_notification.api.PushProxy;
import com.lib.apps2you.push_notification.api.http_handler.RequestParams;
import com.lib.apps2you.push_notification.api.listener.CheckVersionListener;
import com.lib.apps2you.push_notification.exception.PushRegistrationException;
import com.lib.apps2you.push_notification.fcm.FCMAdditionalMethods;
import com.lib.apps2you.push_notification.response.Data;
import com.lib.apps2you.push_notification.response.Notification;
import com.lib.apps2you.push_notification.storage.PushTokenRegistrar;
import com.lib.apps2you.push_notification.util.DeviceIdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager implements ApplicationLifeCycleListener {

    private String pushKey;
    /**
     * Upper bound on untagged notifications left in the tray: cancelOldNotifications cancels the
     * oldest ones beyond this count, so 22 visible leaves 19.
     */
    private int maxNotifications = 19;
    /**
     * Created lazily by getInstance and shared by every caller; init only fills in fields on it.
     */
    private static PushManager instance;
    /**
     * Set by init; several methods call it without a null check, so init has to run first.
     */
    private PushCallbacks settings;
    private CheckVersionListener versionListener;
    private Context context;
    private IntentHandler intentHandler;
    /**
     * Optional; when it is unset, getApiHandler fills it with an anonymous default on first use.
     */
    private ApiRequestHandler eventHandler;
    /**
     * Counts registration attempts since the last onActivityStarted. Every retry chain shares it,
     * including chains started by registerCurrentActivity.
     */
    private int retryCount =0;
    /**
     * Defaults that apply until getInstance replaces them from string resources, which it does
     * only when the singleton is first created.
     */
    private static int registrationTrialLimit=5;
    private static int trialIntervalMillis=1000;

    public static String NOTIFICATION_KEY = "Notification";
    public static String BROADCAST_TRUE = "1";
    public static String BROADCAST_FALSE = "2";

    /**
     * Extra that holds a serialized Data object; getDataFromIntent checks it before any other
     * layout.
     */
    public static String RECEIVED_NOTIFICATION_KEY = "RECEIVED_NOTIFICATION";
    public static String CLOSE_ON_CLICK_KEY = "CloseOnClick";
    /**
     * Read as a plain string in the notification-JSON layout of getDataFromIntent, and as a
     * Serializable in the bare-payload layout.
     */
    public static String DATA_PAYLOAD_KEY = "DataPayload";
    public static String PUSH_ID_KEY = "PushID";
    public static String IS_BROADCAST_KEY = "IsBroadcast";
    public static String TITLE_KEY = "title";
    public static String BODY_KEY = "body";
    public static String REF_ID_KEY = "RefId";
    public static String PUSH_VERSION_KEY = "PushVersion";
    /**
     * Its value may arrive as a boolean or as a string. getDataFromIntent lowercases its text
     * before parseBoolean, and any failure leaves statistics off.
     */
    public static String ENABLE_STATISTICS_KEY = "EnableStatistics";





    //Override Methods



    @Override
    public void onApplicationCreated(BaseApplication application) {

    }

    @Override
    public void onApplicationTerminated(BaseApplication application) {
    }

    /**
     * Each start resets retryCount, so later registration chains get the full trial limit again;
     * it then requests a version check for this activity.
     */
    @Override
    public void onActivityStarted(BaseActivity activity) {
        retryCount=0;
        settings.getMode();
        checkAppVersion(activity);
    }

    /**
     * Each resume re-reads the activity's intent, so any notification extras it still carries go
     * through dispatchIntent again.
     */
    @Override
    public void onActivityResumed(BaseActivity activity, Intent intent) {
        dispatchIntent(activity, intent);
    }

    @Override
    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityCreated(BaseActivity activity) {

    }

    @Override
    public void onActivityStateSaved(BaseActivity activity, Bundle savedInstanceState, PersistableBundle outPersistentState) {
    }

    @Override
    public void onActivityRestored(BaseActivity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityStopped(BaseActivity activity) {
    }


    @Override
    public void onScreenLoaded(BaseActivity activity, Bundle savedInstanceState, Intent i, String screenName) {

        // Stored even when null or blank; only the value passed on to registration is replaced
        // with "1".
        pushKey = screenName;
        // Zones and registration are requested only for activities that report isLoginRequired,
        // but the intent below is dispatched for every screen.
        if(activity!=null&&activity.isLoginRequired()) {
            try {
                loadZones();
                // A null or blank name becomes "1"; for example "  " trims to "" and matches.
                // retryRegistration only schedules work, so the catch exists only for its declared
                // exception.
                retryRegistration(activity,screenName==null||screenName.trim().equalsIgnoreCase("")?"1":screenName);

            } catch (PushRegistrationException e) {
                e.printStackTrace();
            }

        }

        dispatchIntent(activity, i);

    }


    //Get Methods

    public static PushManager getInstance() {
        // Only on the first call: creates the singleton and reads both retry settings from string
        // resources. parseIntOrDefault keeps 5 attempts and 1000 ms when a string is missing or
        // not a number, so "3" gives 3 attempts but "three" gives 5.
        if (instance == null) {

            instance = new PushManager();

            registrationTrialLimit= parseIntOrDefault(BaseApplication.getInstance().getString(PushResourceIds.number_of_registration_trial),5);
            trialIntervalMillis= parseIntOrDefault(BaseApplication.getInstance().getString(PushResourceIds.trial_interval_in_milliseconds),1000);

        }


        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the api key, or "" before init; getSettingsId and isSettingsEnabled have no such
     * guard.
     */
    public String getSettingsName() {
        if(settings==null)
            return "";
        else
            return settings.getApiKey();
    }

    public String getSettingsId() {
        return settings.getAppId();
    }

    /**
     * Rebuilds Data from one of three intent layouts, tried in order: a serialized Data under
     * RECEIVED_NOTIFICATION_KEY; a "notification" extra holding JSON with title and body, plus
     * flat extras; or a Serializable DataPayload extra with string fields. It returns null when
     * none of them matches.
     */
    public Data getDataFromIntent(Intent intent) {
        Data extractedData = null;

        if (intent != null && intent.hasExtra(RECEIVED_NOTIFICATION_KEY)) {
            extractedData = (Data) intent.getSerializableExtra(RECEIVED_NOTIFICATION_KEY);
        } else {
            if (intent.getExtras() != null && intent.getExtras().containsKey("notification")) {

                extractedData = new Data();

                String notificationTitle = "";
                String notificationBody = "";

                try {
                    // Each get throws JSONException when its key is absent. The title is assigned
                    // before body is read, so JSON with a title but no body keeps the title and
                    // leaves body empty.
                    notificationTitle = (String) new JSONObject(intent.getExtras().getString("notification")).get("title");
                    notificationBody = (String) new JSONObject(intent.getExtras().getString("notification")).get("body");
                } catch (JSONException e) {
                    e.printStackTrace();

                }

                Notification notification = new Notification(notificationTitle, notificationBody, "");

                // A missing flag reads as false.
                Boolean closeOnClick = Boolean.valueOf(intent.getBooleanExtra("isCloseOnClick", false));
                String pushID = intent.getExtras().getString("PushID");
                // Appending "" turns a missing extra into the text "null" and an Integer 1 into
                // "1". Only "1", in any case, gives 1; everything else gives 0.
                String isBroadCastText = intent.getExtras().get("IsBroadcast") + "";
                Integer isBroadcast = isBroadCastText.equalsIgnoreCase("1") ? 1 : 0;
                Boolean enableStatistics = false;
                try {
                    // A missing key makes toString throw, and the catch turns that into false;
                    // "TRUE" lowercases to "true" and gives true.
                    enableStatistics = Boolean.parseBoolean(intent.getExtras().get(ENABLE_STATISTICS_KEY).toString().toLowerCase());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String dataPayload = intent.getStringExtra(DATA_PAYLOAD_KEY);
                extractedData.setNotification(notification);
                extractedData.setCloseOnClick(closeOnClick);
                extractedData.setDataPayload(dataPayload);
                extractedData.setPushID(pushID);
                extractedData.setIsBroadcast(isBroadcast);
                extractedData.setEnableStatistics(enableStatistics);
            } else {
                // This layout carries no title or body, so the Data gets no Notification and
                // close-on-click is never set.
                if (intent.getExtras() != null && intent.getExtras().getSerializable(DATA_PAYLOAD_KEY) != null) {

                    extractedData = new Data();

                    String dataPayload = (String) intent.getExtras().getSerializable(DATA_PAYLOAD_KEY);
                    String pushID = (String) intent.getExtras().getSerializable(PUSH_ID_KEY);
                    String isBroadCastText = (String) intent.getExtras().getSerializable(IS_BROADCAST_KEY);
                    // parseIntOrDefault maps null or non-numeric text to 0: "1" gives 1 and null
                    // gives 0.
                    Integer isBroadcast = parseIntOrDefault(isBroadCastText, 0);
                    Boolean enableStatistics = false;

                    try {
                        // A missing value gives a null String, so toLowerCase throws and
                        // statistics stay false.
                        enableStatistics = Boolean.parseBoolean(((String) intent.getExtras().getSerializable(ENABLE_STATISTICS_KEY)).toLowerCase());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    extractedData.setDataPayload(dataPayload);
                    extractedData.setPushID(pushID);
                    extractedData.setIsBroadcast(isBroadcast);
                    extractedData.setEnableStatistics(enableStatistics);
                }
            }
        }
        return extractedData;
    }

    public boolean isSettingsEnabled() {
        return settings.isDebugEnabled();
    }

    public String getPushKey() {
        return pushKey;
    }

    public int getMaxNotifications() {
        return maxNotifications;
    }

    public String getSubscriberId() {
        // Reads the stored registration through the application context, not the context given to
        // init.
        return PushTokenRegistrar.getRegistration(BaseApplication.getInstance()).getRegistrationGuid();
    }

    protected DisplayScope getActivityScope() {
        return settings.getMode();
    }

     //Set Methods
    public PushManager init(IntentHandler handlers, CheckVersionListener versionListener, PushCallbacks pushCallbacks, Context context) {
        // Must run before the lifecycle callbacks. It returns the static instance so the call
        // chains off getInstance(), and calling it again replaces all four references.
        this.versionListener = versionListener;
        this.intentHandler = handlers;
        this.settings = pushCallbacks;
        this.context = context;
        return instance;
    }

    public void forwardRequest1(RequestParams requestParams, RequestParams requestHeader) {

        // Each forwardRequestN passes both parameter sets unchanged to handleRequestN of the same
        // number on getApiHandler(). They reach the handler set with setEventHandler, or the
        // lazily made default if none was set.
        getApiHandler().handleRequest1(requestParams, requestHeader);
    }

    public void forwardRequest2(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest2(requestParams, requestHeader);
    }

    public void forwardRequest3(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest3(requestParams, requestHeader);
    }

    public void forwardRequest4(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest4(requestParams, requestHeader);
    }

    public void forwardRequest5(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest5(requestParams, requestHeader);
    }

    public void forwardRequest6(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest6(requestParams, requestHeader);
    }

    public void forwardRequest7(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest7(requestParams, requestHeader);
    }

    public void forwardRequest8(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest8(requestParams, requestHeader);
    }

    public void forwardRequest9(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest9(requestParams, requestHeader);
    }

    public void forwardRequest10(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest10(requestParams, requestHeader);
    }

    public void forwardRequest11(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest11(requestParams, requestHeader);
    }

    public void forwardRequest12(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest12(requestParams, requestHeader);
    }

    public void forwardRequest13(RequestParams requestParams, RequestParams requestHeader) {

        getApiHandler().handleRequest13(requestParams, requestHeader);
    }



    public void printPushInfo() {
        // The token line prints from the FCM callback, so it may appear after this method returns.
        // A PushRegistrationException from getAppGuid skips the remaining lines and prints its
        // message instead.
        try {
            System.out.println("PUSH_NOTIFICATION >>>>>>>>>>App Guid >>>" + getInstance().getAppGuid());
            System.out.println("PUSH_NOTIFICATION >>>>>>>>>>Subscriber ID >>>" + getInstance().getSubscriberId());
            FCMAdditionalMethods.getFCMToken(token -> System.out.println("PUSH_NOTIFICATION >>>>>>>>>>App Guid >>>FCMToken ID >>>" + token));
        } catch (PushRegistrationException e) {
            System.out.println("PUSH_NOTIFICATION >>>>>>>>>>Failed to retrieve Push Info \n" + e.getMessage());
        }
    }

    public void setEventHandler(ApiRequestHandler eventHandler) {
        // Passing null makes the next getApiHandler call build a fresh default.
        this.eventHandler = eventHandler;
    }


    //Helper Methods

    private void dispatchIntent(BaseActivity activity, Intent intent) {

        // Does nothing when the intent yields no Data. For a login-required activity with sound
        // off in settings, it starts the intent built by PushControllerFcm.MessageHandler from the
        // current activity and finishes that activity, with no statistics report. Otherwise it
        // reports a click when the Data enables statistics. In both cases the original intent then
        // goes to the app's IntentHandler.
        Data data = getDataFromIntent(intent);
        if (data != null) {
            if (activity.isLoginRequired() && !settings.isSoundEnabled()) {
                Intent i = PushControllerFcm.MessageHandler.getInstance().createIntent(data);
                BaseActivity.getCurrentActivity().startActivity(i);
                BaseActivity.getCurrentActivity().finish();
            } else {

                if (data.getEnableStatistics()) {
                    PushProxy.addStatusClickedPushNotification(BaseApplication.getInstance(), data.getPushID(), data.getIsBroadcast(), data.getRefId(), data.getPushVersion());
                }

            }
            intentHandler.handleIntent(intent);
        }
    }

    static int parseIntOrDefault(String value, int defaultValue) {
        // Catches every exception, so null, "", "12a" and out-of-range text such as "99999999999"
        // all return the default.
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    // Cancels the oldest untagged notifications once more than the allowed number are shown.
    @SuppressLint("NewApi")
    private void cancelOldNotifications(NotificationManager mNotificationManager) {
        // Only notifications with a null tag are counted or cancelled, so tagged ones never count
        // toward the limit. NewApi is suppressed because getActiveNotifications, an API 23 call,
        // runs only behind the M check; older versions read
        // NotificationListener.activeNotifications instead.
        List<StatusBarNotification> filteredNotifications = new ArrayList<>();
        filteredNotifications.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification temp[] = mNotificationManager.getActiveNotifications();

            for (StatusBarNotification currentNotifications : temp) {
                if (currentNotifications.getTag() == null) {
                    filteredNotifications.add(currentNotifications);
                }
            }
        } else {
            for (StatusBarNotification currentNotifications : NotificationListener.activeNotifications) {
                if (currentNotifications.getTag() == null) {
                    filteredNotifications.add(currentNotifications);
                }
            }
        }
        // At or below the limit nothing is cancelled; with 19 allowed, 19 untagged notifications
        // all stay.
        if (filteredNotifications.size() <= getMaxNotifications())
            return;
        if (filteredNotifications.size() > 0) {
            // Sorting by ascending post time puts the oldest first, so the loop cancels from the
            // oldest: with 22 untagged and a limit of 19 it cancels indices 0 to 2.
            Collections.sort(filteredNotifications, new Comparator<StatusBarNotification>() {
                @Override
                public int compare(StatusBarNotification statusBarNotification, StatusBarNotification t1) {

                    return Long.compare(statusBarNotification.getPostTime(), t1.getPostTime());
                }
            });
            synchronized (mNotificationManager) {
                for (int i=0;i < (filteredNotifications.size()-getMaxNotifications());i++) {
                    // cancel(id) targets a notification posted with that id and no tag, which is
                    // exactly what the filter kept.
                    mNotificationManager.cancel(filteredNotifications.get(i).getId());
                }
                // notifyAll must be called while holding the manager's monitor, which the
                // synchronized block supplies; without it Java throws
                // IllegalMonitorStateException.
                mNotificationManager.notifyAll();
            }
        }
    }

    // Retries registration after a delay until the trial limit is reached.
    private void retryRegistration(Context context,String screenName) throws PushRegistrationException {

        // new Handler() binds to the calling thread's Looper, so this call and the retries made
        // from the FCM callback need a thread that has one. Each run checks the shared retryCount
        // first, so with a limit of 5 and an interval of 1000 a chain makes at most five
        // subscription checks about a second apart. The run that hits the limit returns without
        // rescheduling.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(retryCount>=registrationTrialLimit)
                    return;
                retryCount++;
                FCMAdditionalMethods.isUserSubscribedToFCM(new FCMAdditionalMethods.RegistrationListenerFcm() {
                    @Override
                    public void onDataReady(boolean isSubscribed) {
                        try {
                            // Only a confirmed subscription leads to a register call, made with
                            // the app guid and the FCM token once it arrives; an unsubscribed
                            // answer schedules another attempt.
                            if (isSubscribed) {

                                String uniqueId = DeviceIdProvider.getAppGuid(PushManager.getInstance().context);
                                PushTokenRegistrar.getRegistration(context).getRegistrationGuid();

                                FCMAdditionalMethods.getFCMToken(new FCMAdditionalMethods.GetFCMTokenListener() {
                                    @Override
                                    public void onDatReady(String pushToken) {
                                        PushProxy.register(PushManager.getInstance().context, pushToken, uniqueId, screenName);
                                    }
                                });
                            }
                            else
                                retryRegistration(PushManager.getInstance().context,screenName);

                        } catch (PushRegistrationException e) {
                            e.printStackTrace();
                            // A failure to read the app guid also uses up an attempt and schedules
                            // the next one, within the same limit.
                            try {
                                retryRegistration(PushManager.getInstance().context,screenName);

                            } catch (PushRegistrationException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, trialIntervalMillis);
    }

    /**
     * Runs only when settings.isEnabled(). It fetches the FCM token and sends it as the subscriber
     * id, together with the app guid, in the zones request, and ZonesResponseListener stores the
     * reply. If the app guid cannot be read, the exception is printed and no request is sent.
     */
    private void loadZones() {
        if(settings.isEnabled())
        FCMAdditionalMethods.getFCMToken(new FCMAdditionalMethods.GetFCMTokenListener() {
            @Override
            public void onDatReady(String subscriberId) {
                try {
                    APICalls.getZones(getContext(), subscriberId, DeviceIdProvider.getAppGuid(getContext()), new ZonesResponseListener(PushManager.this));
                } catch (PushRegistrationException e) {

                    e.printStackTrace();
                }
            }
        });
    }

    public void showDebugMessage(String debugMessage) {
        Toast.makeText(getContext(), debugMessage, Toast.LENGTH_SHORT);
        // Writes the message to the debug log under the tag PushlogShowLog.
        Log.d("PushlogShowLog", debugMessage);
    }

    //Checking app version

    public void checkAppVersion(BaseActivity activity) {

        // Uses the init context both for the app id resource and for the call; the server's answer
        // goes to the CheckVersionListener given to init.
        APICalls.checkVersionControl(getContext(), getContext().getString(PushResourceIds.push_app_id), settings.getApiKey(), activity.getScreenName(), versionListener);
    }

    public void processPushData(Intent intent, Data data) {
        // Returns quietly before init. Otherwise it hands the push to settings, then on API 18 and
        // up schedules a trim of old notifications 200 ms later on the main looper, so the trim
        // runs after this call returns even when called off the main thread.
        if (settings == null) return;
        settings.onNotificationReceived(intent, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    cancelOldNotifications((NotificationManager) PushManager.this.context.getSystemService(Context.NOTIFICATION_SERVICE));

                }
            }, 200);
        }

    }

    public void saveData(Intent pushIntent, Data pushNotification) {
        // Only forwards the clicked notification to settings.onNotificationClicked, so init must
        // have run.
        settings.onNotificationClicked(pushIntent, pushNotification);
    }

    public void registerCurrentActivity() throws Exception {
        // Throws when no activity is current. Unlike onScreenLoaded, it skips the login check and
        // the blank-name substitution and does not reset retryCount, so once a chain has used up
        // the limit, its first run returns at once until the next onActivityStarted. The zones
        // token request starts right away, ahead of the first registration attempt, which waits
        // trialIntervalMillis.
        if(BaseActivity.getCurrentActivity()==null)
            throw new Exception("No Activity active");
        String screenName = BaseActivity.getCurrentActivity().getScreenName();
        retryRegistration(getContext(),screenName);
        loadZones();
    }

    public ApiRequestHandler getApiHandler() {
        // On first use it builds an anonymous ApiRequestHandler that overrides nothing and keeps
        // it in eventHandler, so later calls reuse that one object.
        if (eventHandler == null)
            eventHandler = new ApiRequestHandler() {
            };
        return eventHandler;
    }
    public String getAppGuid() throws PushRegistrationException {
        // Reads the guid through the application context; retryRegistration uses the init context
        // instead.
        return DeviceIdProvider.getAppGuid(BaseApplication.getInstance());
    }

}
