/*
 * Runs DobVerifyNumberFragment against FakeApi, which returns canned JSON for four calls and
 * records each request body under its call name in api.bodies. subscribe() walks the number step
 * and then the PIN step inside FakeApi.Host. The test then checks which call receives the PIN for
 * each option type: 1 goes to subscription_request, 6 to validate_mtn_subscription_request, and 5
 * to validate_external_subscription_request.
 */
package fm.nassifzeytoun.fragments.dob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.FakeApi;

@RunWith(RobolectricTestRunner.class)
public class DobSubscriptionFlowTest {

    private FakeApi api;

    @Before
    public void setUp() throws Exception {
        api = new FakeApi(RuntimeEnvironment.getApplication());
        // The number check answers with transaction T9 and a correct number, which moves the
        // fragment on to the PIN screen.
        api.answer("get_validate_number", "{\"transactionID\":\"T9\",\"correctMSISDN\":true,\"productMessage\":\"\"}");
        api.answer("subscription_request", "{\"productMessage\":\"\"}");
        api.answer("validate_mtn_subscription_request", "{\"productMessage\":\"\"}");
        api.answer("validate_external_subscription_request", "{\"productMessage\":\"\",\"isSubscribed\":true}");
    }

    @After
    public void tearDown() {
        // Closes the fake API after each test, so it does not carry over into the next one.
        api.close();
    }

    /** Number, then PIN, for an option of the given type; returns the host once the PIN has been sent. */
    private FakeApi.Host subscribe(int type) throws InterruptedException {
        FakeApi.Host host = Robolectric.buildActivity(FakeApi.Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, DobVerifyNumberFragment.newInstance("PL1", "961", "71000000", type)).commitNow();
        ((EditText) host.findViewById(R.id.tx_number)).setText(" 71123456 ");
        host.findViewById(R.id.btn_continue).performClick();
        assertTrue(StandIns.waitFor(() -> host.findViewById(R.id.tx_pin) != null));

        ((EditText) host.findViewById(R.id.tx_pin)).setText("12");
        host.findViewById(R.id.btn_validate).performClick();
        // A two-digit PIN is rejected with the enter_pin_code_equal4 toast; "1234" is then
        // accepted.
        assertEquals(host.getString(R.string.enter_pin_code_equal4), ShadowToast.getTextOfLatestToast());

        ((EditText) host.findViewById(R.id.tx_pin)).setText("1234");
        host.findViewById(R.id.btn_validate).performClick();
        // The host finishes once the PIN has been sent, which marks the end of the flow.
        assertTrue(StandIns.waitFor(host::isFinishing));
        return host;
    }

    @Test
    public void pinGoesToTheCallOfTheOptionType() throws Exception {
        subscribe(1);
        JSONObject number = new JSONObject(api.bodies.get("get_validate_number"));
        assertEquals("96171123456", number.getString("MSISDN"));
        assertEquals("PL1", number.getString("priceListID"));
        // The stored last valid number is the trimmed local part, without the country code.
        assertEquals("71123456", SecurePreferences.getInstance(RuntimeEnvironment.getApplication()).getString("LAST_DOB_NUMBER_VALID"));
        // remove, not get, clears this entry so that the later checks for its absence apply only
        // to the type 6 and type 5 runs.
        JSONObject standard = new JSONObject(api.bodies.remove("subscription_request"));
        assertEquals("T9", standard.getString("mainTransactionID"));
        assertEquals("1234", standard.getString("pin"));
        // Type 1 sends its PIN only to subscription_request.
        assertFalse(api.bodies.containsKey("validate_mtn_subscription_request"));

        // Type 6 sends the full number to the MTN validation call instead.
        subscribe(6);
        JSONObject mtn = new JSONObject(api.bodies.get("validate_mtn_subscription_request"));
        assertEquals("96171123456", mtn.getString("MSISDN"));
        assertFalse(api.bodies.containsKey("subscription_request"));

        // Type 5 uses the external validation call, and again not subscription_request.
        subscribe(5);
        assertTrue(api.bodies.containsKey("validate_external_subscription_request"));
        assertFalse(api.bodies.containsKey("subscription_request"));
    }
}
