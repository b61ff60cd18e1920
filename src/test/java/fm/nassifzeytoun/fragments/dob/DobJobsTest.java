/*
 * Operator billing flows are driven through MainActivity's screens, while the test reads the
 * operator's texts and triggers the charge by posting straight to the backend. The first test
 * subscribes with a PIN from a locked karaoke item, checks that access stays locked until the
 * charge, and then unsubscribes with a new PIN. The second subscribes by SMS, which hands an SMS
 * intent to the messaging app, then tries the activation screen by number and PIN and by promotion
 * code. Both tests read the drawer menu after main.loadAvailableOptions() to see the subscription
 * state.
 */
package fm.nassifzeytoun.fragments.dob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.Models.HomeMenuItem;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.HomeFragment;
import fm.nassifzeytoun.fragments.KaraokeItemFragment;
import fm.nassifzeytoun.ui.MainActivity;

/**
 * Operator billing from MainActivity on the backend stand-in. The test plays the phone receiving the operator's
 * texts (operator_sms) and the operator charging a confirmed request (operator_charge): nothing else makes a
 * subscriber paid.
 */
@RunWith(RobolectricTestRunner.class)
public class DobJobsTest {
    private MainActivity main;

    /**
     * Started once for the class, so backend state carries over between tests; each test uses its
     * own phone number.
     */
    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        // The player is bound, and the language and user id are stored, before MainActivity is
        // built, so they are already in place when it starts.
        StandIns.bindPlayer();
        Robolectric.setupContentProvider(PicassoProvider.class);
        SecurePreferences.getInstance(app).put("LANGUAGE_ID", "1");
        UserInfo.SetUserID(app, "a1b2c3d4-0001");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject operator(String call, String msisdn) throws Exception {
        // Posts {"MSISDN": msisdn} to the named backend call and parses the JSON reply.
        return new JSONObject(StandIns.post("http://127.0.0.1:8080/" + call, "{\"MSISDN\":\"" + msisdn + "\"}"));
    }

    /** The PIN in the last text the operator sent to the number. */
    private static String pin(String msisdn) throws Exception {
        JSONArray texts = operator("operator_sms", msisdn).getJSONArray("Data");
        // Only the newest text counts: a Data entry such as "Your PIN is 1234" yields "1234", so a
        // later PIN request supersedes earlier ones.
        return texts.getString(texts.length() - 1).replace("Your PIN is ", "");
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Collects the text of every drawer item; tests use it to tell subscribed from unsubscribed.
     */
    private List<String> menu() {
        ListView drawer = main.findViewById(R.id.left_drawer);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            items.add(((HomeMenuItem) drawer.getAdapter().getItem(i)).getText());
        return items;
    }

    private void openMenu(int text) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The position comes from the item's text, so the string must be present in the drawer;
        // indexOf would give -1 otherwise.
        int position = menu().indexOf(main.getString(text));
        drawer.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
    }

    private void click(View root, int button) {
        root.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the locked karaoke item; returns the purchasing options dialog, or null when the item opened. */
    private DialogFragment openLockedKaraoke() throws Exception {
        // The decor view is the search root because the karaoke button is on the activity's home
        // screen, not in a fragment.
        click(main.getWindow().getDecorView(), R.id.btn_karaoke);
        RecyclerView rows = shown().getView().findViewById(R.id.recycler_view);
        // The item at adapter position 1 is the locked one these tests use.
        assertTrue(StandIns.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // This wait is not asserted, because either outcome is valid; the returned dialog, or
        // null, tells the caller which one happened.
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions") != null || shown() instanceof KaraokeItemFragment);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions");
    }

    private static void chooseOption(DialogFragment options, int position) throws Exception {
        RecyclerView list = options.getDialog().findViewById(R.id.recycler_view);
        assertTrue(StandIns.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null));
        // The options dialog must list exactly two options; the tests use position 0 for the PIN
        // flow and 1 for the SMS flow.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinSubscriptionStaysUnpaidUntilTheOperatorChargesThenUnsubscribeWithPin() throws Exception {
        String number = "+96171123456";
        chooseOption(openLockedKaraoke(), 0);
        assertTrue(shown() instanceof DobVerifyNumberFragment);
        // Only the local part is typed; the operator sees the full international number, which is
        // why pin() is given that number.
        type(shown().getView(), R.id.tx_number, "71123456");
        click(shown().getView(), R.id.btn_continue);
        assertTrue(StandIns.waitFor(() -> shown() instanceof DobVerifyPinFragment));
        type(shown().getView(), R.id.tx_pin, pin(number));
        click(shown().getView(), R.id.btn_validate);
        assertTrue(StandIns.waitFor(() -> shown() instanceof HomeFragment));
        assertEquals("Your request was sent to the operator", ShadowToast.getTextOfLatestToast());

        // the stand-in answers unpaid: still offered to subscribe, the item still locked
        main.loadAvailableOptions();
        assertTrue(StandIns.waitFor(() -> menu().contains("Subscribe")));
        openLockedKaraoke().dismiss();

        // Only this charge makes the subscriber paid; a Response of 1 means it went through, and a
        // reload then swaps Subscribe for Unsubscribe.
        assertEquals(1, operator("operator_charge", number).getInt("Response"));
        main.loadAvailableOptions();
        assertTrue(StandIns.waitFor(() -> menu().contains("Unsubscribe") && !menu().contains("Subscribe")));
        // Returns to home first, because openLockedKaraoke starts from the home screen's karaoke
        // button.
        main.showHomeFragment();
        // Null means no options dialog appeared: the item opened directly.
        assertNull(openLockedKaraoke());
        assertTrue(shown() instanceof KaraokeItemFragment);

        openMenu(R.string.menu_unsubscribe);
        assertTrue(StandIns.waitFor(() -> shown() instanceof DobUnsubscribePinFragment));
        // Unsubscribing sends a fresh text, and pin() reads that newest one.
        type(shown().getView(), R.id.tx_pin, pin(number));
        click(shown().getView(), R.id.btn_validate);
        // Leaving the unsubscribe PIN screen is the sign that validation finished.
        assertTrue(StandIns.waitFor(() -> !(shown() instanceof DobUnsubscribePinFragment)));
        main.loadAvailableOptions();
        assertTrue(StandIns.waitFor(() -> menu().contains("Subscribe") && !menu().contains("Unsubscribe")));
    }

    @Test
    public void smsSubscriptionThenActivationByNumberAndPinAndPromotionCode() throws Exception {
        String number = "+96170999888";
        // The menu is filled asynchronously after start, so the test waits for Subscribe before
        // opening it.
        assertTrue(StandIns.waitFor(() -> menu().contains("Subscribe")));
        openMenu(R.string.menu_subscribe);
        assertTrue(StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions") != null));
        chooseOption((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PurchasingOptions"), 1);
        assertTrue(shown() instanceof DobVerifyNumberMoFragment);
        type(shown().getView(), R.id.tx_number, "70999888");
        click(shown().getView(), R.id.btn_continue);
        assertTrue(StandIns.waitFor(() -> shown() instanceof HomeFragment));
        // The SMS option does not send anything itself; it starts an ACTION_SENDTO activity for
        // result with a fixed recipient and body.
        Intent sms = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:1020", sms.getDataString());
        assertEquals("NZ ON", sms.getStringExtra("sms_body"));

        openMenu(R.string.menu_activation_code);
        // The activation screen hosts two child fragments: index 0 activates by number and PIN,
        // and index 1 by promotion code.
        assertTrue(StandIns.waitFor(() -> shown() instanceof ActivationCodeFragment && shown().getChildFragmentManager().getFragments().size() == 2));
        View byPin = shown().getChildFragmentManager().getFragments().get(0).getView();
        type(byPin, R.id.tx_number, "70999888");
        type(byPin, R.id.tx_pin, pin(number));
        click(byPin, R.id.btn_validate);
        assertTrue(StandIns.waitFor(() -> shown() instanceof HomeFragment));
        assertEquals("Your request was sent to the operator", ShadowToast.getTextOfLatestToast());

        openMenu(R.string.menu_activation_code);
        assertTrue(StandIns.waitFor(() -> shown() instanceof ActivationCodeFragment && shown().getChildFragmentManager().getFragments().size() == 2));
        View byCode = shown().getChildFragmentManager().getFragments().get(1).getView();
        type(byCode, R.id.tx_promotional, "NZ2024");
        click(byCode, R.id.btn_validate);
        // An unknown code is reported in a toast and the activation screen stays open.
        assertTrue(StandIns.waitFor(() -> "The operator does not know the code NZ2024".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(shown() instanceof ActivationCodeFragment);
        // The failed code leaves the subscriber unsubscribed, so the menu keeps Subscribe and
        // lacks Unsubscribe.
        main.loadAvailableOptions();
        assertTrue(StandIns.waitFor(() -> menu().contains("Subscribe")));
        assertFalse(menu().contains("Unsubscribe"));
    }
}
