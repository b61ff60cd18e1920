/*
 * Servers start once for the whole class, so state on the push server carries over between tests,
 * while the Firebase token is removed after each test. Each test acts through PlayServices,
 * Robolectric activities or the service itself. It then polls the push server's State call with
 * await until the expected change shows; State's Data holds Registrations keyed by device id,
 * Statuses and VersionChecks.
 */
package com.lib.apps2you.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lib.apps2you.push_notification.device.DeviceIdProvider;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.fragments.inbox.InboxFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.SplashActivity;

import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Push jobs against the push stand-in (stubs/push) and the backend stand-in, both started here on loopback.
 * The test plays Google Play services: it keeps the FCM token where the Firebase SDK reads it and hands it and
 * the messages to the app's FirebaseMessagingService.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    @BeforeClass
    public static void startServers() throws Exception {
        StandIns.serve(8081, "stubs/push/PushStub.java");
        StandIns.backend();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        StandIns.stopAll();
    }

    private static JSONObject pushServer(String call, String form) throws Exception {
        // Posts form as the body to /push/<call> and returns the answer's Data object; a missing
        // Data key throws.
        return new JSONObject(StandIns.post("http://127.0.0.1:8081/push/" + call, form)).getJSONObject("Data");
    }

    /** The value once it is there (not null or false), as the main looper runs. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Callable<T> condition) throws Exception {
        // A one-element array, since the lambda cannot assign a local; it keeps the last polled
        // value for the return.
        Object[] value = new Object[1];
        StandIns.waitFor(() -> {
            try {
                value[0] = condition.call();
            } catch (Exception e) {
                value[0] = null;
            }
            // Null, Boolean.FALSE and a thrown exception all count as not yet, so boolean
            // conditions come back as TRUE and suit assertNotNull.
            return value[0] != null && !Boolean.FALSE.equals(value[0]);
        });
        return (T) value[0];
    }

    @After
    public void forgetToken() throws Exception {
        // Removes the token from the SDK's store so the next test starts without one.
        PlayServices.keepToken(null);
    }

    private static JSONObject registration() throws Exception {
        return pushServer("State", "").getJSONObject("Registrations")
                .optJSONObject(DeviceIdProvider.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void tokenRegistersTheDeviceAndAForcedRefreshRegistersAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the token and calls onNewToken, which is what should send the registration the
        // next line waits for.
        PlayServices.handToken("token-1");
        JSONObject reg = await(PushJobsTest::registration);
        assertNotNull("the token never reached the push server", reg);
        assertEquals("token-1", reg.getString("Token"));
        assertEquals("2.0.7", reg.getString("AppVersion"));
        String guid = reg.getString("RegistrationGuid");
        // getSubscriberId throws until the registration is stored, so the exception becomes null
        // and await keeps polling.
        assertEquals(guid, await(() -> { try { return PushManager.getInstance().getSubscriberId(); } catch (RuntimeException e) { return null; } }));
        // The \A delimiter reads the whole request body at once; its deviceGUID must be the
        // registration GUID.
        String deviceInfo = new Scanner(new RequestDataProvider(app).submitDeviceInfo().getEntity().getContent(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(guid, new JSONObject(deviceInfo).getString("deviceGUID"));

        // the splash registers the stored device again with its token
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the device's entry to report a Registrations value of "2" after the splash
        // sends its registration.
        assertNotNull(await(() -> "2".equals(registration().getString("Registrations"))));

        // a copied install already holds the token the splash sends: the server asks for a fresh one
        pushServer("Register", "DeviceID=other-device&Token=token-2&AppVersion=2.0.7");
        // The server already holds token-2 under other-device, so the splash now sends a token
        // that another device holds.
        PlayServices.keepToken("token-2");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper 3 s in 200 ms steps, with real sleeps so background network
        // calls can post back. A fixed loop is used because the next check is that the Token did
        // not change.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertEquals("token-1", registration().getString("Token"));
        // Delivers the fresh token as Play services would; after this the entry must switch to
        // token-3 and keep its GUID.
        PlayServices.handToken("token-3");
        assertNotNull(await(() -> "token-3".equals(registration().getString("Token"))));
        assertEquals(guid, registration().getString("RegistrationGuid"));
        assertEquals(guid, PushManager.getInstance().getSubscriberId());
    }

    @Test
    public void pushShowsItsNotificationAndTheTapOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushControllerFcm service = PlayServices.handToken("token-push");
        assertNotNull(await(PushJobsTest::registration));
        service.onMessageReceived(new RemoteMessage.Builder(app.getString(R.string.gcm_defaultSenderId) + "@gcm.googleapis.com")
                .addData("PushVersion", "1.0").addData("Notification", "{\"title\":\"New video\",\"body\":\"Watch it now\"}")
                .addData("PushID", "push-7").addData("IsBroadcast", "1").addData("EnableStatistics", "true")
                .addData("DataPayload", "{\"Screen\":\"1\"}").build());

        // Read without waiting: the notification and the status 3 checked below must both exist
        // once onMessageReceived returns.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("New video", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch it now", shown.extras.getString(Notification.EXTRA_TEXT));
        String statuses = pushServer("State", "").getJSONArray("Statuses").toString();
        assertTrue(statuses, statuses.contains("\"PushID\":\"push-7\",\"Status\":3"));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("PUSH_SCREEN"));
        StandIns.bindPlayer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The instanceof result is a Boolean, so false keeps await polling until the inbox
        // fragment fills the container.
        assertNotNull(await(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof InboxFragment));
        assertNotNull(await(() -> pushServer("State", "").getJSONArray("Statuses").toString().contains("\"PushID\":\"push-7\",\"Status\":4")));
    }

    @Test
    public void versionCheckOnStartShowsWhatTheServerDecides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // seed: minimum 2.0.0, latest 2.0.7, 1.0.0 refused
        String[][] cases = {{"2.0.7", null}, {"2.0.5", "Version 2.0.7 is available"},
                {"1.9", "Version 1.9 is no longer supported, please update to 2.0.7"}, {"1.0.0", "Version 1.0.0 of application 1 may not be used"}};
        for (String[] c : cases) {
            // Changing versionName in the shadow package info makes the splash report c[0] to the
            // version check.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
            // The previous dialog and the check count are taken first, so the test waits only for
            // this run's check and dialog.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            int checks = pushServer("State", "").getJSONArray("VersionChecks").length();
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertNotNull(await(() -> pushServer("State", "").getJSONArray("VersionChecks").length() > checks));
            // Yields null until a newer dialog appears; in the 2.0.7 case assertNull passes only
            // if await comes back with null.
            AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog() == before ? null : ShadowAlertDialog.getLatestAlertDialog());
            if (c[1] == null) {
                assertNull(c[0], dialog);
                continue;
            }
            assertNotSame(c[0], before, dialog);
            assertEquals(c[1], shadowOf(dialog).getMessage().toString());
            // Only the refused 1.0.0 case expects an OK button and a hidden negative button; the
            // other cases expect Update and a visible negative button.
            boolean denied = c[0].equals("1.0.0");
            assertEquals(denied ? "OK" : "Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals(denied, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != android.view.View.VISIBLE);
        }
    }
}
