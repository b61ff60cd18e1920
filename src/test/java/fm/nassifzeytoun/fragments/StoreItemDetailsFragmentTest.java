/*
 * Checks on Robolectric that the store item screen narrows its option choices by the item's SKUs
 * and adds to the cart only a SKU in stock. setUp clears the Sugar cart table, hosts the screen in
 * FakeApi.Host for the item parsed from ITEM, and idles. choose(), add() and count() then drive
 * the spinners and the quantity field, finding the spinners by their order in the view tree.
 */
package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Models.StoreItem;
import fm.nassifzeytoun.sugar_db.SugarContext;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class StoreItemDetailsFragmentTest {

    // Size S/M and colour Red/Blue; M comes only in Blue, out of stock; S in Blue has 2.
    private static final String ITEM = "{itemId:7,itemGuid:'g7',description:'Shirt',price:12.5,images:[],"
            + "options:[{id:1,name:'Size',values:[{id:11,name:'S'},{id:12,name:'M'}]},"
            + "{id:2,name:'Color',values:[{id:21,name:'Red'},{id:22,name:'Blue'}]}],"
            + "itemSku:[{itemSkuId:101,availableQuantity:5,values:[11,21]},{itemSkuId:102,availableQuantity:0,values:[12,22]},"
            + "{itemSkuId:103,availableQuantity:2,values:[11,22]}]}";

    private FakeApi.Host host;

    @Before
    public void setUp() {
        // Robolectric's spinner calls its listener inside setSelection; a device calls it after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Sugar must be initialised before StoreCartItem is used; deleting all rows lets the cart
        // checks start from empty.
        SugarContext.init(RuntimeEnvironment.getApplication());
        StoreCartItem.deleteAll();
        host = Robolectric.buildActivity(FakeApi.Host.class).setup().get();
        StoreItem item = new Gson().fromJson(ITEM, StoreItem.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, StoreItemDetailsFragment.newInstance(item)).commitNow();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk in child order, so index 0 is the first spinner in the layout and index 1
     * the second.
     */
    private static void collectSpinners(View view, List<Spinner> out) {
        if (view instanceof Spinner) {
            out.add((Spinner) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSpinners(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void choose(int option, int position) {
        List<Spinner> spinners = new ArrayList<>();
        collectSpinners(host.findViewById(R.id.container), spinners);
        spinners.get(option).setSelection(position);
        idle();
    }

    private void add(String quantity) {
        ((EditText) host.findViewById(R.id.quantity)).setText(quantity);
        host.findViewById(R.id.btnAdd).performClick();
        idle();
    }

    private int count(int option) {
        List<Spinner> spinners = new ArrayList<>();
        collectSpinners(host.findViewById(R.id.container), spinners);
        return spinners.get(option).getAdapter().getCount();
    }

    @Test
    public void optionsNarrowBySkuAndAddTakesTheMatchingSkuInStock() {
        add("1");
        // Adding with no option chosen is refused as a missing field, and the colour list holds a
        // single entry.
        assertEquals(host.getString(R.string.Field_required), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(1));

        // Here the colour list has one entry beyond its colours: size M at position 2 leaves 2
        // (only Blue), and S at position 1 leaves 3 (Red and Blue).
        choose(0, 2);
        assertEquals(2, count(1));
        // M with Blue is SKU 102 with 0 available, so even 1 is refused.
        choose(1, 1);
        add("1");
        assertEquals(host.getString(R.string.Unavailable_Quantity), ShadowToast.getTextOfLatestToast());

        choose(0, 1);
        assertEquals(3, count(1));
        choose(1, 2);
        // S with Blue is SKU 103 with 2 available: 3 is refused, the cart stays empty and the
        // action layout stays hidden.
        add("3");
        assertEquals(host.getString(R.string.Unavailable_Quantity), ShadowToast.getTextOfLatestToast());
        assertTrue(StoreCartItem.getAll().isEmpty());
        assertEquals(View.GONE, host.findViewById(R.id.actionLayout).getVisibility());

        // Adding 2 and then 1 of the same SKU leaves one cart row with quantity 1, the last amount
        // added, and shows the action layout.
        add("2");
        add("1");
        List<StoreCartItem> cart = StoreCartItem.getAll();
        assertEquals(1, cart.size());
        assertEquals(103, cart.get(0).getSkuID());
        assertEquals(1, cart.get(0).getQuantity());
        assertEquals("7", cart.get(0).getItemID());
        assertEquals(View.VISIBLE, host.findViewById(R.id.actionLayout).getVisibility());
    }
}
