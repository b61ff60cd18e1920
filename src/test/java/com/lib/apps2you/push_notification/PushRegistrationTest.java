package com.lib.apps2you.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lib.apps2you.push_notification.api.PushProxy;
import com.lib.apps2you.push_notification.api.http_handler.RequestParams;
import com.lib.apps2you.push_notification.api.model.PushMessage;
import com.lib.apps2you.push_notification.exception.PushRegistrationException;
import com.lib.apps2you.push_notification.response.Data;
import com.lib.apps2you.push_notification.storage.PushStatusStorage;
import com.lib.apps2you.push_notification.storage.PushTokenRegistrar;
import com.selnenia.core.common_resources.BaseActivity;
import com.selnenia.core.common_resources.BaseApplication;
import com.selnenia.core.common_resources.lifecycle.ApplicationLifeCycleListener;
import com.sun.net.httpserver.HttpServer;

import fm.nassifzeytoun.StandIns;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The push server is the loopback address the push_* strings name (port 8081), served here by the test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushRegistrationTest.App.class)
public class PushRegistrationTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    /**
     * Tests set 500 to make the server refuse a call while the answer body stays the same.
     */
    private int statusCode = 200;
    /**
     * Static so that App, which is created outside any test instance, can pass its add method to
     * PushManager.
     */
    private static final List<Intent> handled = new ArrayList<>();

    public static class App extends BaseApplication {
        @Override
        protected void onPreCreate() {
            registerForApplicationLifeCycleListener(PushManager.getInstance().init(handled::add, new VersionDialogListener(null), new PushCallbacks() {
                public boolean isEnabled() { return false; }
                public boolean isDebugEnabled() { return false; }
                public String getApiKey() { return "2.0.7"; }
                public String getAppId() { return ""; }
                public boolean isSoundEnabled() { return false; }
                public void onNotificationReceived(Intent intent, Data data) { }
                public void onNotificationClicked(Intent intent, Data data) { }
                public DisplayScope getMode() { return DisplayScope.ALL_ACTIVITIES; }
            }, this));
            PushManager.getInstance().setEventHandler(new RequestEventHandler() {
                @Override
                public void onPrepareRequest(RequestParams params, RequestParams headers) {
                    // Added before super's own preparation, so every request carries
                    // AppVersion=2.0.7, as the registration test checks.
                    params.add("AppVersion", "2.0.7");
                    super.onPrepareRequest(params, headers);
                }
            });
        }
    }

    public static class LoginScreen extends BaseActivity {
        /**
         * Screen name "1" with login required, used by the retry test; Screen below needs no
         * login.
         */
        public boolean isLoginRequired() { return true; }
        public String getScreenName() { return "1"; }
    }

    public static class Screen extends BaseActivity {
        public boolean isLoginRequired() { return false; }
        public String getScreenName() { return "2"; }
    }

    @Before
    public void setUp() throws Exception {
        // Binding the fixed port fails if the port is still taken, so tearDown stops the server
        // after each test; a backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8081), 0);
        server.createContext("/push/", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // The body is URL-decoded so assertions can look for plain fragments such as
            // "PushID":"push-3".
            requests.add(exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(body, "UTF-8"));
            // Every call gets the same answer, so any registration stores the GUID reg-42.
            byte[] answer = "{\"Data\":{\"RegistrationGuid\":\"reg-42\",\"ForceRefreshToken\":\"0\"},\"Message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(statusCode, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void tokenRegistrationIsStoredAndNamesTheSubscriber() {
        BaseApplication app = BaseApplication.getInstance();
        try {
            // Throws PushRegistrationException while no registration is stored; fail is reached
            // only if the call returns.
            PushManager.getInstance().getSubscriberId();
            fail("no registration stored yet");
        } catch (PushRegistrationException expected) {
        }

        // Synchronous, so the registration from the answer is stored and the request is recorded
        // before the asserts.
        PushProxy.registerPushSync(app, "fcm-token", "device-1");

        assertEquals("reg-42", PushTokenRegistrar.getRegistration(app).getRegistrationGuid());
        assertEquals("reg-42", PushManager.getInstance().getSubscriberId());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("/push/Register?"));
        assertTrue(request, request.contains("Token=fcm-token") && request.contains("DeviceID=device-1") && request.contains("AppVersion=2.0.7"));
    }

    @Test
    public void receivedStatusIsKeptUntilTheServerTakesIt() {
        BaseApplication app = BaseApplication.getInstance();
        statusCode = 500;
        // The 500 answer leaves push-1 queued in storage.
        PushProxy.addStatusReceivedPushNotificationSync(app, "push-1", 1, "", "");
        assertEquals(1, PushStatusStorage.getPushMessages(app).size());

        statusCode = 200;
        // This successful call sends the queued push-1 together with push-2 in one SetStatuses
        // request, then empties the queue.
        PushProxy.addStatusReceivedPushNotificationSync(app, "push-2", 1, "", "");
        assertTrue(PushStatusStorage.getPushMessages(app).isEmpty());
        String sent = requests.get(requests.size() - 1);
        assertTrue(sent, sent.startsWith("/push/SetStatuses?") && sent.contains("push-1") && sent.contains("push-2"));
    }

    /** A status sent on its own leaves the statuses still queued for their own send. */
    @Test
    public void aStatusSentAloneLeavesTheQueuedOnes() {
        BaseApplication app = BaseApplication.getInstance();
        PushProxy.registerPushSync(app, "fcm-token", "device-1");
        statusCode = 500;
        PushProxy.addStatusReceivedPushNotificationSync(app, "push-1", 1, "", "");
        statusCode = 200;
        // sendPushStatus runs off the main thread, unlike the Sync calls above.
        PushProxy.sendPushStatus(app, new PushMessage("push-5", 4, 1, 0, "", "", "reg-42"));
        // one sender thread: push-5's answer is on the main looper before push-6 is sent
        PushProxy.sendPushStatus(app, new PushMessage("push-6", 4, 1, 0, "", "", "reg-42"));
        // Waits for push-6 to reach the server; idling then runs the answers posted to the main
        // looper, so the queue is checked after both sends finish.
        StandIns.waitFor(() -> requests.stream().anyMatch(r -> r.contains("push-6")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PushStatusStorage.getPushMessages(app).size());
    }

    /** A screen saving its state, as on rotation, tells the app's lifecycle listeners. */
    @Test
    public void aSavedScreenStateReachesTheAppsListeners() {
        List<Bundle> saved = new ArrayList<>();
        // A dynamic proxy answers every interface method with null and records the second argument
        // only for onSaveInstanceState calls.
        BaseApplication.getInstance().registerForApplicationLifeCycleListener((ApplicationLifeCycleListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ApplicationLifeCycleListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSaveInstanceState"))
                        saved.add((Bundle) args[1]);
                    return null;
                }));
        // setup runs the activity from create to resume; saveInstanceState then triggers the save
        // that should reach the listener.
        Robolectric.buildActivity(Screen.class).setup().saveInstanceState(new Bundle());
        assertEquals(1, saved.size());
    }

    @Test
    public void registrationRetriesStopAtTheTrialLimit() {
        // Only created, not resumed; the scheduled retries are then run on the main looper by
        // hand.
        Robolectric.buildActivity(LoginScreen.class).create();
        int runs = 0;
        Duration next;
        // next is an absolute uptime, so the current uptime is subtracted to get the delay to
        // idle. A zero time means nothing is scheduled, and the limit of 20 runs caps a chain that
        // never ends.
        while (!(next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()).isZero() && runs < 20) {
            shadowOf(Looper.getMainLooper()).idleFor(next.minusMillis(android.os.SystemClock.uptimeMillis()));
            runs++;
        }
        // five attempts one second apart (no FCM token here), then the chain ends
        assertEquals(6, runs);
        // None of the attempts may reach the server.
        assertTrue(requests.isEmpty());
    }

    /** A push the system tray showed opens the app with its data as extras: the handler gets it, the click is counted. */
    @Test
    public void aPushOpeningTheAppGoesToItsHandler() {
        PushProxy.registerPushSync(BaseApplication.getInstance(), "fcm-token", "device-1");
        Intent tray = new Intent().putExtra("DataPayload", "{\"Screen\":\"3\"}").putExtra("PushID", "push-3")
                .putExtra("IsBroadcast", "1").putExtra("EnableStatistics", "true");
        // Creating Screen with these extras should pass its intent to the handler App registered
        // and, with statistics enabled, send a click status.
        Robolectric.buildActivity(Screen.class, tray).setup();
        assertEquals("push-3", handled.get(0).getStringExtra("PushID"));
        // The status goes out asynchronously, so the test waits for a request naming push-3.
        StandIns.waitFor(() -> requests.stream().anyMatch(r -> r.contains("push-3")));
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("/push/SetStatuses?") && r.contains("\"PushID\":\"push-3\",\"Status\":4")));

        // Without IsBroadcast and EnableStatistics the intent still reaches the handler, as its
        // second entry.
        Robolectric.buildActivity(Screen.class, new Intent().putExtra("DataPayload", "{}").putExtra("PushID", "push-4")).setup();
        assertEquals("push-4", handled.get(1).getStringExtra("PushID"));
    }
}
