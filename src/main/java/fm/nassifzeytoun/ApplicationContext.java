/*
 * Sets up the app process: it starts the third-party SDKs, push handling, font injection and file
 * downloading, and keeps process-wide flags that other code reads and writes through static
 * accessors. It registers itself for activity lifecycle callbacks and uses a 500 ms delayed check
 * to tell a real move to the background apart from a switch between activities, notifying
 * AppLifecycleListener instances of each change. A static ServiceConnection records the bound
 * XmppService, and goOnline/goOffline send XMPP presence, with going offline delayed so a quick
 * return online cancels it. It also saves the user Profile as JSON in SecurePreferences and turns
 * consumption tracking on or off from operator and subscription data.
 */
package fm.nassifzeytoun;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.selnenia.core.common_resources.BaseActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.lib.apps2you.push_notification.api.http_handler.RequestParams;
import com.lib.apps2you.push_notification.RequestEventHandler;
import com.lib.apps2you.push_notification.ProceedCallback;
import com.lib.apps2you.push_notification.PushManager;
import com.lib.apps2you.push_notification.VersionDialogListener;

import common.session.store.SessionStore;

import fm.nassifzeytoun.adapters.DOB.DOBHelper;
import fm.nassifzeytoun.chat.xmpp.LocalBinder;
import fm.nassifzeytoun.chat.xmpp.XMPP;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.connection.ConsumptionCalculator;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.push.PushNotifier;
import fm.nassifzeytoun.push.SilentPushHandler;
import fm.nassifzeytoun.services.DownloadManagerBroadCastReceiver;
import fm.nassifzeytoun.sugar_db.SugarApp;
import fm.nassifzeytoun.sugar_db.SugarContext;
import fm.nassifzeytoun.ui.UiCallback;
import fm.nassifzeytoun.uploader.BroadcastReceiver;
import fm.nassifzeytoun.uploader.UploaderService;
import fm.nassifzeytoun.uploader.download.FileDownloader;
import fm.nassifzeytoun.uploader.download.NotificationConfig;
import fm.nassifzeytoun.uploader.download.OnServiceReadyListener;
import fm.nassifzeytoun.utilities.TelephonyUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Presence;

/**
 * Acts as its own ActivityLifecycleCallbacks, registered in onCreate, and as the ProceedCallback
 * handed to PushManager in onPreCreate.
 */
public class ApplicationContext extends SugarApp implements Application.ActivityLifecycleCallbacks, ProceedCallback {

    public static final String logTag = ApplicationContext.class.getName();

    /**
     * Set by the constructor and again in onCreate, so it points at the live application once the
     * framework has created it.
     */
    private static ApplicationContext instance;
    private UiCallback uiCallback;
    private static boolean xmppConnecting;
    private static boolean uploadRunning;

    /**
     * Both fields are written only by xmppConnection, so xmppService is non-null exactly while
     * xmppBound is true.
     */
    public static boolean xmppBound;
    public static XmppService xmppService;
    public static final ServiceConnection xmppConnection;
    static {
        new Handler();
        xmppConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast assumes the binder is a LocalBinder; any other binder throws
                // ClassCastException here.
                LocalBinder binder = (LocalBinder) service;
                ApplicationContext.xmppService = (XmppService) binder.getService();
                ApplicationContext.xmppBound = true;
                Log.d(logTag, "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared on disconnect so callers that check xmppBound stop using a dead service.
                ApplicationContext.xmppService = null;
                ApplicationContext.xmppBound = false;
                Log.d(logTag, "onServiceDisconnected");
            }

        };
    }

    /**
     * The latest requested presence; goOffline's delayed task reads it to decide whether still to
     * send unavailable.
     */
    private static boolean presenceAvailable;
    /**
     * Starts false with paused true, so the first onActivityResumed reports the app as gone to the
     * foreground.
     */
    private boolean resumed = false;
    private boolean paused = true;
    /**
     * Holds the pending background check so a later pause or resume can cancel it, keeping at most
     * one queued.
     */
    private Runnable backgroundCheck;
    /**
     * Created when the application object is built on the main thread, so the delayed checks run
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Copy-on-write lets listeners be added while a notification loop iterates; add does not
     * reject duplicates, so a listener added twice is called twice.
     */
    private List<AppLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static void setXmppConnecting(boolean connecting) {
        xmppConnecting = connecting;
    }

    public static boolean isXmppConnecting() {
        return xmppConnecting;
    }

    public static boolean isUploadRunning() {
        return uploadRunning;
    }

    public static void setUploadRunning(boolean uploadRunning) {
        ApplicationContext.uploadRunning = uploadRunning;
    }

    private static boolean playerStarted;

    public static boolean isPlayerStarted() {
        return playerStarted;
    }

    public static void setPlayerStarted(boolean playerStarted) {
        ApplicationContext.playerStarted = playerStarted;
    }

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(this);
        super.attachBaseContext(base);
    }

    public ApplicationContext() {
        instance = this;
    }

    /**
     * Returns the object recorded by the constructor or onCreate; if none exists yet it constructs
     * one, and that constructor records it.
     */
    public static ApplicationContext getInstance() {
        if (instance == null)
            instance = new ApplicationContext();
        return instance;
    }

    public void addListener(AppLifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * The flag is set even when XMPP.instance is null, so a later delayed goOffline check still
     * sees the user as online.
     */
    public static void goOnline() {
        presenceAvailable = true;
        if (XMPP.instance != null)
            XMPP.instance.sendPresence(new Presence(Presence.Type.available));
    }

    /**
     * Sending unavailable waits 500 ms: goOffline at t=0 then goOnline at t=200 sets the flag back
     * to true, so the check at t=500 sends nothing. The no-argument Handler needs a Looper on the
     * calling thread.
     */
    public static void goOffline() {
        presenceAvailable = false;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (XMPP.instance != null && !ApplicationContext.isPresenceAvailable())
                    XMPP.instance.sendPresence(new Presence(Presence.Type.unavailable));
            }
        }, 500);
    }

    public static boolean isPresenceAvailable() {
        return presenceAvailable;
    }

    /**
     * Registers the consumption observer only when the operator matches, the options exist,
     * getHasSubscribe is true and the subscriber MSISDN is empty; every other case detaches it,
     * except null options, which returns and leaves the current state.
     */
    public void refreshConsumption() {
        if (!TelephonyUtils.isSpecificOperator(this))
            ConsumptionCalculator.getInstance(this).detachLifecycleObserver();
        else
        {
            if (DOBHelper.getInstance(this).getAvailableOptions() == null)
                return;

            if (DOBHelper.getInstance(this).getAvailableOptions().getHasSubscribe())
            {
                if (TextUtils.isEmpty(DOBHelper.getInstance(this).getAvailableOptions().getSubscriberMSISDN()))
                    ConsumptionCalculator.getInstance(this).registerLifecycleObserver();
                else
                    ConsumptionCalculator.getInstance(this).detachLifecycleObserver();
            }
            else
                ConsumptionCalculator.getInstance(this).detachLifecycleObserver();
        }
    }

    public Profile getUserProfile() {
        // Gson returns null for a null or empty string, so this yields null when no profile was
        // saved.
        String json = SecurePreferences.getInstance(this).getString("USER_PROFILE");
        Gson gson = new Gson();
        return gson.fromJson(json, Profile.class);
    }

    public void saveUserProfile(Profile profile) {
        Gson gson = new Gson();
        String json = gson.toJson(profile);
        // Must use the same key that getUserProfile reads.
        SecurePreferences.getInstance(this).put("USER_PROFILE", json);
    }

    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Each call registers a new receiver instance, so after two calls each download-complete
        // broadcast reaches both.
        this.registerReceiver(new DownloadManagerBroadCastReceiver(), filter);
    }

    /**
     * Trace: activity A pauses at t=0 and schedules a check for t=500; if activity B resumes at
     * t=100, the check is removed and no background event fires. If nothing resumes, the check
     * finds resumed and paused both true and notifies the listeners.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        handler.postDelayed(backgroundCheck = new Runnable() {
            public void run() {
                // Resetting resumed makes the next resume report foreground and stops a second
                // background notification.
                if (resumed && paused) {
                    resumed = false;
                    Log.i(logTag, "went background");
                    for (AppLifecycleListener l : listeners) {
                        // Each listener is called in its own try block, so one failing listener
                        // does not stop the others.
                        try {
                            l.onWentBackground();
                        } catch (Exception e) {
                            Log.e(logTag, "Listener threw exception!", e);
                        }
                    }
                } else {
                    Log.i(logTag, "still foreground");
                }
            }
        }, 500);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // True on the first resume and after a background check has fired; false when moving
        // between activities.
        boolean wasBackground = !resumed;
        resumed = true;

        // Cancels the pending check from the previous pause so switching activities is not
        // reported as background.
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }

        if (wasBackground) {
            Log.i(logTag, "went foreground");
            for (AppLifecycleListener l : listeners) {
                try {
                    l.onWentForeground();
                } catch (Exception e) {
                    Log.e(logTag, "Listener threw exception!", e);
                }
            }
        } else {
            Log.i(logTag, "still foreground");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before registerActivityLifecycleCallbacks, which passes this same object.
        instance = this;
        refreshConsumption();
        registerActivityLifecycleCallbacks(instance);
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Dosis-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // The notification layout is set only once the downloader reports its service is ready,
        // not during onCreate itself.
        FileDownloader.init(this, new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                FileDownloader.getCurrentInstance()
                        .setNotificationPool(new NotificationConfig(R.layout.notification_downloader,
                                R.id.pb,
                                R.id.tvTitle, R.drawable.ic_launcher)
                        );
            }
        });
        Stetho.initializeWithDefaults(this);
        Fresco.initialize(this);
        UploaderService.getCurrentInstance(this);
        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onDestroy(BaseActivity activity) {
        // The session store is cleared before the superclass handles the destroy.
        SessionStore.getInstance(this).clear();
        super.onDestroy(activity);
    }

    @Override
    public void onPause(BaseActivity activity) {
        super.onPause(activity);
        // Paired with registerNetworkReceiver in onResume, so the receiver is registered only
        // between resume and pause.
        ConsumptionCalculator.getInstance(this).unregisterNetworkReceiver();
    }

    @Override
    protected void onPreCreate() {
        // The PushManager from init is registered for the application lifecycle, with this object
        // as its ProceedCallback.
        registerForApplicationLifeCycleListener(PushManager.getInstance()
                .init(new SilentPushHandler(),
                        new VersionDialogListener(this),
                        PushNotifier.getInstance(),
                        this));
        PushManager.getInstance().setEventHandler(new RequestEventHandler() {
            @Override
            public void onPrepareRequest(RequestParams params, RequestParams headers) {
                // Adds the AppVersion parameter before the base handler prepares each push
                // request.
                params.add("AppVersion", "2.0.7");
                super.onPrepareRequest(params, headers);
            }
        });
    }

    @Override
    public void onProceed() {

    }

    @Override
    public void onResume(BaseActivity activity) {
        super.onResume(activity);
        ConsumptionCalculator.getInstance(this).registerNetworkReceiver();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }

    public void registerUploadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selnenia.uploader.onRequestFileInfoFailed");
        filter.addAction("com.selnenia.uploader.onFileInfoReceived");
        filter.addAction("com.selnenia.uploader.onPreUploadFile");
        filter.addAction("com.selnenia.uploader.onUploadFinish");
        filter.addAction("com.selnenia.uploader.onUpdate");
        filter.addAction("com.selnenia.uploader.onUploadFinishedWithError");
        filter.addAction("ACTION_PLAY_UPLOAD");
        filter.addAction("ACTION_PAUSE_UPLOAD");
        // Listens for the uploader's progress, finish and error actions and the play/pause upload
        // actions; as with downloads, each call adds another receiver.
        this.registerReceiver(new BroadcastReceiver(), filter);
    }

    public void setUiCallback(UiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    // ActivityLifeCycleCallback

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * onWentBackground runs from the delayed check on the handler's thread; onWentForeground runs
     * inside onActivityResumed.
     */
    public interface AppLifecycleListener {
        public void onWentBackground();

        public void onWentForeground();
    }

}
