/*
 * Shows one store item with its option choices in a list and adds the chosen variant (SKU) to the
 * locally saved cart. The item comes in through newInstance's arguments and is read in
 * onActivityCreated, where the adapter is built and its add-to-cart callback is set. The callback
 * checks the chosen option values and quantity, finds the first SKU that holds all of those
 * values, checks stock, then creates or updates the saved cart row and shows the checkout and
 * continue buttons. Checkout swaps this screen for the cart screen.
 */
package fm.nassifzeytoun.fragments;

import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.StoreItemAdapter;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Models.StoreItem;
import fm.nassifzeytoun.datalayer.Models.StoreItemSKU;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.widget.FirstItemTopSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class StoreItemDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The item is passed as a Parcelable under the key "StoreItem", the same key onActivityCreated
     * reads it back with.
     */
    public static StoreItemDetailsFragment newInstance(StoreItem item) {

        StoreItemDetailsFragment fragment = new StoreItemDetailsFragment();

        Bundle args = new Bundle();
        args.putParcelable("StoreItem", item);

        fragment.setArguments(args);
        return fragment;
    }


    private RecyclerView itemsRecycler;
    private StoreItem item;
    private StoreItemAdapter adapter;
    private TextView actionText;
    private FrameLayout actionLayout;
    private Button checkoutButton, continueButton;


    @Override
    public boolean enableActionBarHome(ActionBarOptions actionbarOptions) {
        super.enableActionBarHome(actionbarOptions);

        return true;


    }


    @Override
    public String setActionBarTitle(ActionBarOptions actionbarOptions) {
        super.setActionBarTitle(actionbarOptions);

        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        item = getArguments().getParcelable("StoreItem");
        loadingView.setLoading(false);
        showContentView();
        setPlayer();

        // The views used here are bound in onCreateView, which runs before onActivityCreated, so
        // the recycler exists when the adapter is attached.
        adapter = new StoreItemAdapter(getActivity(), item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        itemsRecycler.setLayoutManager(layoutManager);
        itemsRecycler.addItemDecoration(new FirstItemTopSpacingDecoration(20));
        itemsRecycler.setAdapter(adapter);
        adapter.setOnQuantityAddListener(new StoreItemAdapter.OnQuantityAddListener() {
            @Override
            public void onAddToCart(int[] indexes, int quantity) {
                ArrayList<Integer> selectedIndexs = new ArrayList<>();
                for (int i = 0; i < indexes.length; i++) {
                    selectedIndexs.add(indexes[i]);
                }

                if (indexes == null || selectedIndexs.contains(-1) || selectedIndexs.contains(0) || quantity == 0 || quantity == -1) {
                    Toast.makeText(getActivity(), getString(R.string.Field_required), Toast.LENGTH_SHORT).show();
                } else {
                    StoreItemSKU sku = findMatchingSku(selectedIndexs);
                    // If no SKU holds all chosen values, or its stock is below the quantity, the
                    // user gets the unavailable message and nothing is saved.
                    if (sku != null && sku.getAvailableQuantity() >= quantity) { // check if selected sku is available
                        StoreCartItem cartItem = StoreCartItem.getItemBySKU(String.valueOf(sku.getId()));
                        if (cartItem == null) {
                            cartItem = new StoreCartItem();
                            cartItem.setDescription(item.getDescription());
                            cartItem.setItemID(String.valueOf(item.getId()));
                            cartItem.setPrice(item.getPrice());
                            cartItem.setQuantity(quantity);
                            cartItem.setSkuID(sku.getId());
                            cartItem.save();
                        } else {
                            // An existing row for this SKU takes the new quantity in place of the
                            // old one; the two are not added together.
                            cartItem.setQuantity(quantity);
                            cartItem.save();
                        }
                        // The checkout and continue buttons appear only after a successful add.
                        actionLayout.setVisibility(View.VISIBLE);
                    } else
                        Toast.makeText(getActivity(), getString(R.string.Unavailable_Quantity), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the first SKU, in list order, whose value list contains every selected value, or
     * null if none does; for example, the selection [3, 7] matches a SKU with values [3, 7, 9].
     * Extra values on a SKU don't prevent a match, so the order of the SKU list decides between
     * several matches.
     */
    private StoreItemSKU findMatchingSku(ArrayList<Integer> selectedValues) {
        for(int i = 0; i < item.getItemSKU().size(); i++) {
            if(item.getItemSKU().get(i).getValues().containsAll(selectedValues)) {
                return item.getItemSKU().get(i);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue: {
                getActivity().onBackPressed();
            }
            break;
            // This screen is removed and popped first, then the cart is added with its own
            // back-stack entry, so Back from the cart skips this item page.
            case R.id.btnCheckout: {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(this);
                ft.commit();
                fragmentManager.popBackStack();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.container, CartFragment.newInstance());
                fragmentTransaction.addToBackStack(getString(R.string.TAG_STORE_CART));
                fragmentTransaction.commit();
            }
            break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so items from other fragments don't remain next to the cart
        // icon.
        menu.clear();
        inflater.inflate(R.menu.menu_store_item_details, menu);

        MenuItem item = menu.findItem(R.id.action_cart);
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        List<StoreCartItem> cartItems = StoreCartItem.getAll();
        // The badge shows the number of saved cart rows, one per SKU, not the total quantity.
        AppUtils.setBadgeText(getActivity(), icon, cartItems.size() + "");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = withLoadingView(inflater, R.layout.fragment_store_item_details, R.color.dark_background);
        itemsRecycler = view.findViewById(R.id.recycler_view);
        actionText = view.findViewById(R.id.action);
        checkoutButton = view.findViewById(R.id.btnCheckout);
        continueButton = view.findViewById(R.id.btnContinue);
        actionLayout = view.findViewById(R.id.actionLayout);
        setHasOptionsMenu(true);

        continueButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);

        return view;
    }


    /**
     * Returning false leaves every menu item, the cart icon included, for the activity or other
     * fragments to handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return false;
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionbarOptions) {
        super.showActionBar(actionbarOptions);
        return true;
    }

}
