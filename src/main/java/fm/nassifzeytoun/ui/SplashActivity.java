/*
 * Startup screen that prepares the app and then hands off to the first real screen. onCreate shows
 * the splash layout, initialises SugarContext, clears notifications from two managers and runs
 * this activity as a Callback through CallbackExecutor. It also logs push identifiers and key
 * hashes and registers the upload and download receivers. run2 submits device info, schedules
 * navigation one second later and applies the stored language as the default locale. Navigation
 * opens InitialActivity for logged-out users and MainActivity otherwise, then finishes the splash.
 * Pressing back cancels the pending navigation.
 */
package fm.nassifzeytoun.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lib.apps2you.push_notification.PushManager;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.callback.Callback;
import fm.nassifzeytoun.callback.CallbackExecutor;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.notification.cache.NotificationCacheManager;
import fm.nassifzeytoun.sugar_db.SugarContext;
import fm.nassifzeytoun.uploader.download.notification.NotificationTracker;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.HashKeyHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;

public class SplashActivity extends BaseActivity implements Callback {

    private static final String PUSH_NOTIFICATION_TAG = "PUSH_NOTIFICATION";

    private Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears the stored PUSH_SCREEN value before choosing the next screen.
            SecurePreferences.getInstance(SplashActivity.this).put("PUSH_SCREEN", "");
            Intent intent = null;
            if (!UserInfo.isUserLoggedin(SplashActivity.this)) {
                intent = new Intent(SplashActivity.this, InitialActivity.class);

            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }
    };

    /**
     * Static, so every SplashActivity instance shares it. Removing navigateRunnable cancels only
     * this instance's runnable.
     */
    private static Handler uiHandler = new Handler();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public void run2() {
        try {
            AppUtils.submitDeviceInfo2(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Navigation is queued before the locale is applied, and it fires one second later.
        uiHandler.postDelayed(navigateRunnable, 1000);
        String myLang=null;
        // A LANGUAGE_ID of "2" selects Arabic and "1" selects English. Any other value leaves the
        // locale as it is.
        if(SecurePreferences.getInstance(this).getString("LANGUAGE_ID").equals("2")){
            Integer.parseInt(SecurePreferences.getInstance(this).getString("LANGUAGE_ID"));
            myLang="ar";
        }else if(SecurePreferences.getInstance(this).getString("LANGUAGE_ID").equals("1")){
            myLang="en";
        }
        if(myLang!=null) {

            Locale locale = new Locale(myLang);

            // The default locale, the layout direction and the base context's resources are all
            // updated, so screens created afterwards pick up the chosen language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            config.locale=locale;
            config.setLayoutDirection(locale);

            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }


    }

    @Override
    public void onBackPressed() {
        // Without this, the queued runnable would still open the next screen after the user has
        // backed out.
        uiHandler.removeCallbacks(navigateRunnable);
        super.onBackPressed();
    }

    private void logPushInfo(){
        try {
            System.out.println(PUSH_NOTIFICATION_TAG + "App Guid >>>" + PushManager.getInstance().getAppGuid());
            System.out.println(PUSH_NOTIFICATION_TAG  + "Firebase ID >>>" + FirebaseInstanceId.getInstance().getToken());
            System.out.println(PUSH_NOTIFICATION_TAG  + "Subscriber ID >>>" + PushManager.getInstance().getSubscriberId());
        } catch (Exception e) {
            Log.d(PUSH_NOTIFICATION_TAG, "Failed to retrieve Push Info " + "\n" + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SugarContext.init(ApplicationContext.getInstance());

        NotificationCacheManager.getInstance(ApplicationContext.getInstance()).dismissAllNotifications();
        NotificationTracker.getInstance(ApplicationContext.getInstance()).dismissAllNotifications();
        // Runs run2 through the executor, with this activity as both the context and the callback.
        CallbackExecutor.execute(this, this);
        logPushInfo();
        ApplicationContext.getInstance().registerUploadReceiver();
        ApplicationContext.getInstance().registerDownloadReceiver();
        AppUtils.getKeyHash(this);
        HashKeyHelper helper=new HashKeyHelper(this);
        // Logs each signing key hash from HashKeyHelper to both Logcat and standard output.
        for (int i=0;i<helper.getHashes().size();i++){
            Log.e(">>>>>>>>>>>HASH==",helper.getHashes().get(i));
            System.out.println(">>>>>>>>>>Hash===" + helper.getHashes().get(i));
        }




    }

    @Override
    public boolean isLoginRequired() {
        // Unlike the base default of false, this screen reports that login is required.
        return true;
    }


}
