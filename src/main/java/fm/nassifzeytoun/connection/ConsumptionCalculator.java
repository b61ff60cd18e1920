/*
 * Counts seconds of app use, split between Wi-Fi and mobile data, and reports both totals to the
 * server at intervals. When the app comes to the foreground, two self-rescheduling Handler loops
 * start. One adds one each second to wifiConsumption or mobileConsumption, depending on onWifi.
 * The other calls sendConsumption every 12 seconds, which posts both counters and subtracts the
 * sent amount on success. A connectivity receiver keeps onWifi current and clears timersStarted on
 * disconnection, and timerGeneration lets a restart silence callbacks from earlier loops. Nothing
 * runs until registerLifecycleObserver and registerNetworkReceiver are called.
 */
package fm.nassifzeytoun.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import fm.nassifzeytoun.adapters.DOB.DOBHelper;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;

import org.json.JSONException;

public class ConsumptionCalculator implements LifecycleObserver, ServerResponseHandler.SpecialResponse {

    private BroadcastReceiver networkReceiver = null;
    /**
     * Built from the context of the first getInstance call; later calls ignore their argument.
     */
    private static ConsumptionCalculator instance;
    private Context context;

    public static ConsumptionCalculator getInstance(Context context) {
        if (instance == null) {
            instance = new ConsumptionCalculator(context);
        }
        return instance;
    }

    public ConsumptionCalculator(Context context) {
        this.context = context;
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int networkType;
                Log.d("app", "Network connectivity change");
                networkType = ConnectivityHelper.getConnectivityStatus(ConsumptionCalculator.this.context);
                // 1: wifi, 2: mobile data, 0: not connected
                switch (networkType) {
                    case 1:
                        ConsumptionCalculator.this.onWifi = true;
                        break;
                    case 2:
                        ConsumptionCalculator.this.onWifi = false;
                        break;

                    // Clearing timersStarted lets the next onAppForegrounded start the timers
                    // again; callbacks already posted end once the timers start again.
                    case 0:
                        ConsumptionCalculator.this.timersStarted = false;
                        break;
                }
            }
        };
    }

    /**
     * Chooses which counter the per-second tick increments; it counts as mobile until a Wi-Fi
     * broadcast arrives.
     */
    public boolean onWifi = false;

    public void registerLifecycleObserver() {
        // Observes the whole process, so ON_START and ON_STOP fire when the app as a whole enters
        // or leaves the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Builds one WIFI and one 3G report from the current counters and the subscriber number, and
     * posts each one. On success the handler subtracts the value that was sent rather than zeroing
     * the counter, so seconds counted while the request was in flight are kept: sending 12 while
     * the counter reaches 14 leaves 2.
     */
    public void sendConsumption() {

        final Consumption m = new Consumption();
        m.setConsumption(wifiConsumption);
        m.setReferenceNumber(DOBHelper.getInstance(this.context).getAvailableOptions().getSubscriberMSISDN());
        m.setSource("WIFI");
        try {
            new RequestDataProvider(this.context).consumption(m);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Both requests share this client and its JSON headers.
        AsyncHttpClient client = new MyHttpClient();
        client.addHeader("language", "ar,en");
        client.addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN");
        client.addHeader("appversion", "2.0.7");
        client.addHeader("Content-Type", "application/json");
        try {
            RequestModel r = new RequestDataProvider(this.context).consumption(m);
            ServerResponseHandler<String> responseHandler = new ServerResponseHandler<String>(new TypeToken<ServerResponse<String>>() {
            }.getType()) {
                @Override
                public void onServerSuccess(String response, String message) {
                    wifiConsumption -= m.getConsumption();
                }

                @Override
                public void onConnectivityError(String message) {

                }

                @Override
                public void onDataError(String message) {

                }

                @Override
                public void onServerFailure(String message) {

                }

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }
            };
            client.post(context, r.getUrl(), r.getEntity(), "application/json", responseHandler);
            // This calculator receives special responses from the request, and onSpecialResponse
            // then detaches the lifecycle observer.
            responseHandler.setSpecialResponseListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Consumption m2 = new Consumption();
        m2.setConsumption(mobileConsumption);
        m2.setReferenceNumber(DOBHelper.getInstance(this.context).getAvailableOptions().getSubscriberMSISDN());
        m2.setSource("3G");
        try {
            RequestModel r = new RequestDataProvider(this.context).consumption(m2);
            ServerResponseHandler<String> responseHandler = new ServerResponseHandler<String>(new TypeToken<ServerResponse<String>>() {
            }.getType()) {
                @Override
                public void onServerSuccess(String response, String message) {
                    mobileConsumption -= m2.getConsumption();
                }

                @Override
                public void onConnectivityError(String message) {

                }

                @Override
                public void onDataError(String message) {

                }

                @Override
                public void onServerFailure(String message) {

                }

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onFinish() {
                    super.onFinish();

                }
            };
            client.post(context, r.getUrl(), r.getEntity(), "application/json", responseHandler);
            responseHandler.setSpecialResponseListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterNetworkReceiver() {
        // Needs an earlier registerNetworkReceiver on the same context, because Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        this.context.unregisterReceiver(networkReceiver);
    }

    public void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // The system connectivity-change broadcast drives onWifi and timersStarted through
        // networkReceiver.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        this.context.registerReceiver(networkReceiver, intentFilter);
    }


    /**
     * Seconds counted since the last accepted report for each network type.
     */
    public int wifiConsumption = 0;
    public int mobileConsumption = 0;
    /**
     * Together, these two flags decide whether the loops keep rescheduling after the app leaves
     * the foreground.
     */
    public boolean inBackground = false;
    public boolean sessionActive = false;
    /**
     * timersStarted stops a second pair of loops from starting. timerGeneration goes up on each
     * start, so callbacks posted by older loops return without counting or rescheduling.
     */
    public boolean timersStarted = false;
    private int timerGeneration = 0;

    /**
     * Ticks once a second on a Handler bound to the calling thread's Looper. It stops and clears
     * timersStarted only when the app is in the background with no active session; otherwise it
     * counts one second and schedules the next tick. For example, 30 foreground seconds on Wi-Fi
     * add 30 to wifiConsumption.
     */
    public void startWifiCounter() {
        final int generation = timerGeneration;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (generation != timerGeneration) {
                    return;
                }
                boolean stopTimer = false;
                if (inBackground) {
                    if (!sessionActive) {
                        stopTimer = true;
                    }
                }
                if (stopTimer) {
                    timersStarted = false;
                } else {
                    if (onWifi) {
                        wifiConsumption++;
                    } else {
                        mobileConsumption++;
                    }
                    startWifiCounter();
                }
            }
        }, 1000);
    }

    /**
     * Sends every 12 seconds, and in the background continues only while sessionActive is true.
     * Unlike the counter, it leaves timersStarted unchanged when it stops.
     */
    public void startPeriodicSend() {
        final int generation = timerGeneration;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (generation != timerGeneration) {
                    return;
                }
                sendConsumption();

                if (inBackground) {
                    if (sessionActive) {
                        startPeriodicSend();
                    }
                } else {
                    startPeriodicSend();
                }
            }
        }, 12000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        this.inBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        this.inBackground = false;
        // Starts the loops only when none are marked running; raising the generation first makes
        // callbacks still pending from a previous pair end on their next run.
        if (!timersStarted) {
            timersStarted = true;
            timerGeneration++;
            startWifiCounter();
            startPeriodicSend();
        }
    }

    @Override
    public void onSpecialResponse(String response) {
        this.detachLifecycleObserver();
    }

    public void detachLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        // Marking background after removing the observer makes both loops stop rescheduling
        // whenever sessionActive is false.
        this.inBackground = true;
    }
}
