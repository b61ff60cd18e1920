package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.sugar_db.SugarContext;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class CartCheckoutTest {

    private FakeApi api;
    private FakeApi.Host host;

    private static void row(int sku, String itemId, double price, int quantity) {
        StoreCartItem item = new StoreCartItem();
        item.setSkuID(sku);
        item.setItemID(itemId);
        item.setDescription("item " + itemId);
        item.setPrice(price);
        item.setQuantity(quantity);
        item.save();
    }

    @Before
    public void setUp() throws Exception {
        SugarContext.init(RuntimeEnvironment.getApplication());
        StoreCartItem.deleteAll();
        row(101, "7", 4.5, 2);
        row(205, "9", 3.0, 1);
        row(300, "11", 10.0, 1);
        UserInfo.SetUserID(RuntimeEnvironment.getApplication(), "guid-1");
        api = new FakeApi(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(FakeApi.Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, CartFragment.newInstance()).commitNow();
        FakeApi.await(() -> ((RecyclerView) host.findViewById(R.id.recycler_view)).getChildCount() == 3);
    }

    @After
    public void tearDown() {
        api.close();
    }

    private void type(int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    @Test
    public void cartRowsAreTotalledAndSentAtCheckout() throws Exception {
        TextView total = host.findViewById(R.id.total);
        assertEquals("22.00", total.getText().toString());

        ((RecyclerView) host.findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FakeApi.await(() -> "12.00".equals(total.getText().toString()));
        assertEquals(2, StoreCartItem.getAll().size());

        host.findViewById(R.id.btnContinue).performClick();
        assertEquals(host.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());

        api.answer("get_countries", "[{\"id\":1,\"name\":\"Lebanon\"}]");
        api.answer("get_cities", "[{\"id\":5,\"name\":\"Beirut\"},{\"id\":6,\"name\":\"Tyre\"}]");
        api.answer("checkout", "{\"paymentGatewayUrl\":null}");
        ((CheckBox) host.findViewById(R.id.termsConditions)).setChecked(true);
        host.findViewById(R.id.btnContinue).performClick();
        FakeApi.await(() -> host.findViewById(R.id.city) != null
                && ((Spinner) host.findViewById(R.id.city)).getAdapter() != null);

        type(R.id.firstname, "Ali");
        type(R.id.lastname, "Haddad");
        type(R.id.street, "Main");
        type(R.id.building, "B1");
        type(R.id.floor, "3");
        type(R.id.phoneNumber, "70123456");
        ((Spinner) host.findViewById(R.id.country)).setSelection(1);
        ((Spinner) host.findViewById(R.id.city)).setSelection(2);
        FakeApi.await(() -> true);
        host.findViewById(R.id.btnContinue).performClick();
        FakeApi.await(() -> StoreCartItem.getAll().isEmpty());

        JSONObject body = new JSONObject(api.bodies.get("checkout"));
        assertEquals("6", body.getString("cityID"));
        assertEquals("Ali", body.getString("firstName"));
        JSONArray items = body.getJSONArray("items");
        assertEquals(2, items.length());
        JSONObject first = items.getJSONObject(0);
        assertEquals(101, first.getInt("skuId"));
        assertEquals(2, first.getInt("quantity"));
        assertEquals(4.5, first.getDouble("price"), 0);
        assertEquals("9", items.getJSONObject(1).getString("itemID"));
        for (Object fragment : host.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof CheckoutFragment);
        }
    }
}
