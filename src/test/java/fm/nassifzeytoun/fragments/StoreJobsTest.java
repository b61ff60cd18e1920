/*
 * Drives MainActivity's store flow under Robolectric against the backend started by the class
 * rule, starting each test from the two-category store list that openStore reaches. Helpers find
 * the fragment in R.id.container, read its recycler rows, flatten their texts, and fill spinners
 * and the quantity field. Every tap is followed by idling the main looper, so queued fragment
 * transactions and callbacks run before the next check. One test searches, favourites an item and
 * unfavourites it from the favourites screen. The other buys two option combinations, edits the
 * cart, checks out and reopens the order from purchase history.
 */
package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.datalayer.Models.HomeMenuItem;
import fm.nassifzeytoun.datalayer.Models.Order;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.ui.MainActivity;

/** The store jobs from the home screen's store button, against the backend stand-in and its seed catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class StoreJobsTest {
    /**
     * Rebuilt in openStore before every test; every helper looks views up through it.
     */
    private MainActivity main;

    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    /** Signed in as the seed's fan, from home into the store. */
    @Before
    public void openStore() throws Exception {
        // Robolectric's spinner calls its listener inside setSelection; a device calls it after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Application app = RuntimeEnvironment.getApplication();
        StandIns.bindPlayer();
        // Language and user id are written before the activity is built, so they are already in
        // place during its setup.
        SecurePreferences.getInstance(app).put("LANGUAGE_ID", "1");
        UserInfo.SetUserID(app, "a1b2c3d4-0001");
        // Empties the cart so the two-item count asserted later starts from zero.
        StoreCartItem.deleteAll();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets posted main-thread work from setup run before the home store button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_online_store).performClick();
        // Two category rows mean the store list has loaded and bound.
        await(() -> list(OnlineStoreFragment.class).getChildCount() == 2);
    }

    /**
     * Fails with a fixed message when StandIns.waitFor returns false for the condition.
     */
    private static void await(BooleanSupplier condition) {
        assertTrue("the screen did not get there", StandIns.waitFor(condition));
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the screen's recycler only when the container holds that fragment type with a view;
     * otherwise a new empty RecyclerView, whose child count of 0 keeps await conditions false
     * instead of throwing during a transition.
     */
    private RecyclerView list(Class<? extends Fragment> screen) {
        Fragment f = shown();
        return screen.isInstance(f) && f.getView() != null ? f.getView().findViewById(R.id.recycler_view) : new RecyclerView(main);
    }

    /**
     * Depth-first text of every TextView, each followed by '|'; for example a row holding texts
     * "7", "2" and an empty one gives "7|2||". EditText counts, being a TextView.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * The resource id the heart's drawable was created from, compared with btn_add_favorite or
     * btn_remove_favorite to read the favourite state.
     */
    private static int heart(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId();
    }

    private void tap(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) shown().getView().findViewById(id)).setText(text);
    }

    /**
     * option is the index of the spinner in depth-first order on the current screen; position is
     * the entry within it.
     */
    private void choose(int option, int position) {
        List<Spinner> spinners = new ArrayList<>();
        collect(shown().getView(), spinners);
        spinners.get(option).setSelection(position);
        // The property set in openStore defers the selection listener, so this idle is what lets
        // it run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<Spinner> out) {
        if (v instanceof Spinner) out.add((Spinner) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Adds the combination currently selected in the spinners, with the given quantity.
     */
    private void add(String quantity) {
        type(R.id.quantity, quantity);
        tap(shown().getView().findViewById(R.id.btnAdd));
    }

    @Test
    public void searchACategoryAndKeepAFavourite() {
        Toolbar toolbar = main.findViewById(R.id.id_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("post", false);
        // The query "post" filters the two categories down to one row.
        await(() -> list(OnlineStoreFragment.class).getChildCount() == 1);
        tap(list(OnlineStoreFragment.class).getChildAt(0));
        await(() -> list(CategoryFragment.class).getChildCount() == 1);
        Fragment category = shown();
        View poster = list(CategoryFragment.class).getChildAt(0);
        assertTrue(texts(poster).contains("Tour poster"));

        tap(poster.findViewById(R.id.favorite));
        // The heart turning into btn_remove_favorite shows the item is now a favourite.
        await(() -> heart(list(CategoryFragment.class).getChildAt(0)) == R.drawable.btn_remove_favorite);

        shadowOf(main).clickMenuItem(R.id.action_favorites);
        await(() -> list(FavoritesFragment.class).getChildCount() == 1);
        assertTrue(texts(list(FavoritesFragment.class).getChildAt(0)).contains("Tour poster"));
        tap(list(FavoritesFragment.class).getChildAt(0).findViewById(R.id.favorite));
        await(() -> list(FavoritesFragment.class).getChildCount() == 0);
        // Reads the category fragment kept earlier, because list() returns the empty fallback
        // while favourites are on screen.
        RecyclerView items = category.getView().findViewById(R.id.recycler_view);
        // Removing the favourite elsewhere flips this row's heart back to btn_add_favorite.
        await(() -> heart(items.getChildAt(0)) == R.drawable.btn_add_favorite);
    }

    @Test
    public void buyTwoSkusAndFindTheOrderInHistory() {
        tap(list(OnlineStoreFragment.class).getChildAt(0));
        await(() -> list(CategoryFragment.class).getChildCount() == 2);
        tap(list(CategoryFragment.class).getChildAt(0));
        await(() -> shown() instanceof StoreItemDetailsFragment);
        // Option 0 entry 1 and option 1 entry 2 with quantity 2, then option 1 entry 1 with
        // quantity 1: two distinct combinations, so two cart lines.
        choose(0, 1);
        choose(1, 2);
        add("2");
        choose(1, 1);
        add("1");
        assertEquals(2, StoreCartItem.getAll().size());

        tap(shown().getView().findViewById(R.id.btnCheckout));
        await(() -> list(CartFragment.class).getChildCount() == 2);
        TextView total = shown().getView().findViewById(R.id.total);
        // Both lines total 37.50; after the second row is deleted the total is 25.00, so that line
        // came to 37.50 - 25.00 = 12.50.
        assertEquals("37.50", total.getText().toString());
        tap(list(CartFragment.class).getChildAt(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "25.00".equals(total.getText().toString()));
        tap(shown().getView().findViewById(R.id.btnContinue));
        // Continuing without the terms box only shows the accept_terms toast; the second tap after
        // checking it moves on.
        assertEquals(main.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) shown().getView().findViewById(R.id.termsConditions)).setChecked(true);
        tap(shown().getView().findViewById(R.id.btnContinue));

        // The city spinner gets its adapter only after the checkout screen appears, so both are
        // awaited.
        await(() -> shown() instanceof CheckoutFragment
                && ((Spinner) shown().getView().findViewById(R.id.city)).getAdapter() != null);
        type(R.id.firstname, "Ali");
        type(R.id.lastname, "Haddad");
        type(R.id.street, "Main");
        type(R.id.building, "B1");
        type(R.id.floor, "3");
        type(R.id.phoneNumber, "70123456");
        ((Spinner) shown().getView().findViewById(R.id.country)).setSelection(1);
        ((Spinner) shown().getView().findViewById(R.id.city)).setSelection(2);
        // One idle runs the country and city selection listeners together.
        shadowOf(Looper.getMainLooper()).idle();
        tap(shown().getView().findViewById(R.id.btnContinue));
        // An empty cart and an "is placed" toast mark the order as submitted.
        await(() -> StoreCartItem.getAll().isEmpty());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is placed"));

        ListView drawer = main.findViewById(R.id.left_drawer);
        // Scans the drawer for the HomeMenuItem with id 4 and clicks it, which opens purchase
        // history.
        for (int i = 0; i < drawer.getCount(); i++)
            if (((HomeMenuItem) drawer.getItemAtPosition(i)).getId() == 4) drawer.performItemClick(null, i, i);
        await(() -> list(PurchaseHistoryFragment.class).getChildCount() == 1);
        // The row shows city - street - building and the total 25.0 left after the deletion.
        assertTrue(texts(list(PurchaseHistoryFragment.class).getChildAt(0)).contains("|Tyre - Main - B1|25.0|"));
        tap(list(PurchaseHistoryFragment.class).getChildAt(0));
        await(() -> list(OrderDetailsFragment.class).getChildCount() == 1);
        assertEquals("7|2||Size|S|Color|Blue|", texts(list(OrderDetailsFragment.class).getChildAt(0)));

        // The order must come back whole when Android parcels the screen's arguments.
        Parcel parcel = Parcel.obtain();
        // Writes the arguments Bundle, rewinds to 0 and reads it back with Order's class loader,
        // so the parcelable under "position" is rebuilt from bytes.
        parcel.writeBundle(shown().getArguments());
        parcel.setDataPosition(0);
        Order order = parcel.readBundle(Order.class.getClassLoader()).getParcelable("position");
        assertEquals("Tyre", order.getInfo().getCityName());
        assertEquals("Blue", order.getItems().get(0).getOption().get(1).getValue());
    }
}
