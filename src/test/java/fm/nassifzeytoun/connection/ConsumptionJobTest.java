/*
 * Runs MainActivity on a simulated operator network and polls the consumption endpoint of the
 * backend that StandIns runs until this device has at least 12 seconds reported and
 * ConsumptionCalculator's timers are on. It then walks the subscription flow through the backend's
 * helper calls: number validation, reading the PIN from the operator SMS, the subscription request
 * and the operator charge. After the charge it waits for the meter's timers to stop.
 */
package fm.nassifzeytoun.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.DeviceIdUtils;

/** Usage metering from MainActivity to the consumption URL on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionJobTest {
    /**
     * Subscriber GUID used both for sign-in and as subscriberGuid in number validation.
     */
    private static final String FAN = "a1b2c3d4-0001";
    private Application app;

    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Player binding, language and user id must be set before MainActivity starts.
        StandIns.bindPlayer();
        SecurePreferences.getInstance(app).put("LANGUAGE_ID", "1");
        UserInfo.SetUserID(app, FAN);
    }

    /** Seconds of mobile use the stand-in holds for this device, asked with a report of none. */
    private long reported() throws Exception {
        // Uses the same device id helper and preference name as the app, so the total read back
        // belongs to the device the app reports for.
        String device = DeviceIdUtils.getDeviceId(app, "personal_power_pref");
        return Long.parseLong(new JSONObject(StandIns.post(app.getString(R.string.consumption_url),
                "{\"deviceID\":\"" + device + "\",\"Source\":\"3G\",\"Consumption\":0}")).getString("Data"));
    }

    private static JSONObject backend(String call, String body) throws Exception {
        return new JSONObject(StandIns.post("http://127.0.0.1:8080/" + call, body));
    }

    @Test
    public void onTheOperatorsNetworkUsageIsReportedUntilTheServerSaysStop() throws Exception {
        // The test's premise is that this operator code puts the device on the metered network.
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setNetworkOperator("41702");
        // Robolectric does not create the manifest's providers; Android would, and this one starts the app's lifecycle.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // setup drives the activity through create, start and resume; the lifecycle provider above
        // must exist first.
        Robolectric.buildActivity(MainActivity.class).setup();
        ConsumptionCalculator meter = ConsumptionCalculator.getInstance(app);
        // Polls until the reported total reaches 12; a failed post counts as not yet, so a
        // transient error only delays the check.
        assertTrue(StandIns.waitFor(() -> {
            try {
                return reported() >= 12;
            } catch (Exception e) {
                return false;
            }
        }));
        assertTrue(meter.timersStarted);

        // the fan subscribes and the operator charges: a paid subscriber is no longer metered
        String number = "+96171555666";
        String trx = backend("get_validate_number", "{\"MSISDN\":\"" + number + "\",\"subscriberGuid\":\"" + FAN + "\"}")
                .getJSONObject("Data").getString("transactionID");
        // The first operator SMS holds the PIN after a fixed prefix, which is stripped.
        String pin = backend("operator_sms", "{\"MSISDN\":\"" + number + "\"}").getJSONArray("Data").getString(0).replace("Your PIN is ", "");
        backend("subscription_request", "{\"mainTransactionID\":\"" + trx + "\",\"pin\":\"" + pin + "\"}");
        assertEquals(1, backend("operator_charge", "{\"MSISDN\":\"" + number + "\"}").getInt("Response"));
        // Polled rather than checked once, since the timers are expected to stop only some time
        // after the charge returns Response 1.
        assertTrue(StandIns.waitFor(() -> !meter.timersStarted));
    }
}
