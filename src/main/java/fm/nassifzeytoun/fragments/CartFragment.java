/*
 * Shows the cart items from StoreCartItem.getAll() in a vertical RecyclerView, lets the user
 * delete an item after confirming it in a dialog, and keeps a running total on screen.
 * onCreateView binds the views and hooks up the continue button. onActivityCreated then hides the
 * loading view and calls setupCart, which needs those views bound. A single cartItems list is
 * shared by the adapter, the delete callback and the continue check. Continue leads to
 * CheckoutFragment only when the terms box is ticked, the cart is not empty and the user is logged
 * in.
 */
package fm.nassifzeytoun.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.StoreCartAdapter;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;

import java.util.ArrayList;

/**
 * <h2>CartFragment</h2>
 * <P> This class displays the fragment showing the current list of items added to the shopping cart by the user
 * </P>
 **/

public class CartFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView cartList;
    private CheckBox termsCheckBox;
    /**
     * The same list instance is handed to the adapter, so removing from it and then calling
     * notifyDataSetChanged updates the rows. onClick also reads its size to decide whether the
     * cart is empty.
     */
    private ArrayList<StoreCartItem> cartItems;
    private Button continueButton;
    /**
     * Rebuilt from zero on every updateTotal call and never adjusted item by item.
     */
    private double total;
    private TextView totalView;

    public CartFragment() {
    }

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    /**
     * Must run after onCreateView has assigned cartList and totalView, or both are null here;
     * onActivityCreated provides that order.
     */
    private void setupCart() {
        // Load cart items
        cartItems = StoreCartItem.getAll();
        // Configure list adapter
        final LinearLayoutManager calendarEventLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        final StoreCartAdapter adapter = new StoreCartAdapter(getActivity(), cartItems);

        // Tapping a row asks for confirmation before anything is deleted.
        adapter.setOnCartItemListener(new StoreCartAdapter.OnCartItemListener() {
            @Override
            public void onItemClick(final StoreCartItem item) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle(getString(R.string.delete_entry));
                dialogBuilder.setMessage(getString(R.string.Confirm_delete_entry))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Removes the item from storage and from the shown list, then
                                // refreshes the rows and recomputes the total over what remains.
                                StoreCartItem.delete(item);
                                cartItems.remove(item);
                                adapter.notifyDataSetChanged();
                                updateTotal(cartItems);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Choosing "no" only closes the dialog and leaves the cart unchanged.
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        }).show();


            }

            @Override
            public void onItemLongClick(StoreCartItem item) {

            }
        });
        cartList.setAdapter(adapter);
        cartList.setLayoutManager(calendarEventLayoutManager);

        // Update total
        updateTotal(cartItems);


    }

    /**
     * Sums quantity times price over the list and shows it with two decimals in the default
     * locale. For example, 2 × 3.50 plus 1 × 4.25 gives 7.00 + 4.25, shown as "11.25". An empty
     * list shows "0.00".
     */
    private void updateTotal(ArrayList<StoreCartItem> items) {
        total = 0;
        for (StoreCartItem item : items) {
            total += item.getQuantity() * item.getPrice();
        }
        totalView.setText(String.format("%.2f", total));
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the loading state and shows the content before the cart is filled in.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        setupCart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                // The checks run in this order. A ticked box with a non-empty cart goes on to the
                // login check. An empty cart shows the empty-cart message whether or not the box
                // is ticked. Only a non-empty cart with the box unticked asks the user to accept
                // the terms.
                if (termsCheckBox.isChecked() && cartItems.size() > 0) {
                    if (UserInfo.isUserLoggedin(getActivity())) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // Removes this fragment and pops the back stack. Checkout is then added in
                        // a separate transaction, recorded on the back stack under the checkout
                        // tag.
                        transaction.remove(this);
                        transaction.commit();
                        fragmentManager.popBackStack();

                        //Add the new fragment
                        transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.container, CheckoutFragment.newInstance());
                        transaction.addToBackStack(getString(R.string.TAG_STORE_CHECKOUT));
                        transaction.commit();
                    } else {
                        AppUtils.showLoginSheet(getActivity());
                    }
                } else if (cartItems.size() == 0) {
                    Toast.makeText(getActivity(), R.string.empty_cart, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.accept_terms), Toast.LENGTH_SHORT).show();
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

        //Setting the title of the toolbar.
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.My_Cart));
        // Runs after super, so it also drops any items added there, and the toolbar shows only the
        // title.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that onCreateOptionsMenu is called, which is where the toolbar title is set.
        setHasOptionsMenu(true);
        // Use this instead of inflate to use our default loading view
        View rootView = withLoadingView(inflater, R.layout.fragment_my_cart, R.color.dark_background);

        // Initialize the views
        totalView = rootView.findViewById(R.id.total);
        cartList = rootView.findViewById(R.id.recycler_view);
        termsCheckBox = rootView.findViewById(R.id.termsConditions);
        continueButton = rootView.findViewById(R.id.btnContinue);
        // Only this button gets the fragment as its click listener, which is why onClick handles
        // just btnContinue.
        continueButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return getString(R.string.add_to_cart);
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }
}
