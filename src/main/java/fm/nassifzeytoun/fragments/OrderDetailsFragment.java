/*
 * Shows the details of one Order that the caller passes in as a Parcelable under the "position"
 * key. newInstance stores the order, onCreate reads it back and onCreateView builds the flipper
 * layout and finds the views. onActivityCreated then switches to the content page, fills the text
 * fields and lists the order's items. The order field must be non-null by then, because bindOrder
 * and setupRecyclerView read from it directly.
 */
package fm.nassifzeytoun.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.OrderDetailsAdapter;
import fm.nassifzeytoun.datalayer.Models.Order;
import fm.nassifzeytoun.utilities.AppUtils;

public class OrderDetailsFragment extends BaseFragment  {
    private OrderDetailsAdapter orderItemsAdapter;
    private TextView orderNumberView, addressView, descriptionView, statusView, totalView,
            orderDateView, deliveryDateView;
    private RecyclerView itemsRecyclerView;
    private Order order;
    private RecyclerView.LayoutManager layoutManager;

    public OrderDetailsFragment() {
        // Required empty public constructor
    }

    public static OrderDetailsFragment newInstance(Order order) {
        // Passing the order in the arguments Bundle lets Android restore it when the fragment is
        // recreated.
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("position", order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the order stays null.
        if (getArguments() != null) {
            order = getArguments().getParcelable("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_order_details, R.color.transparent);
        orderNumberView = view.findViewById(R.id.orderNumber);
        descriptionView = view.findViewById(R.id.description);
        addressView = view.findViewById(R.id.address);
        statusView = view.findViewById(R.id.status);
        totalView = view.findViewById(R.id.total);
        orderDateView = view.findViewById(R.id.orderDate);
        deliveryDateView = view.findViewById(R.id.deliveryDate);
        itemsRecyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }


    /**
     * Lists order.getItems() vertically through an OrderDetailsAdapter.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        itemsRecyclerView.setLayoutManager(layoutManager);
        orderItemsAdapter = new OrderDetailsAdapter(getActivity(), order.getItems());
        itemsRecyclerView.setAdapter(orderItemsAdapter);
        itemsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void bindOrder(Order order) {
        // The address joins city, street and building with " - "; for example "A", "B" and "C"
        // give "A - B - C".
        String address = order.getInfo().getCityName() + " - " + order.getInfo().getStreet() + " - " + order.getInfo().getBuilding();
        orderNumberView.setText(String.valueOf(order.getPurchaseId()));
        // The description view also shows the purchase id. The status and delivery date views are
        // found but not filled here.
        descriptionView.setText(String.valueOf(order.getPurchaseId()));
        addressView.setText(address);
        totalView.setText(String.valueOf(order.getPrice()));
        orderDateView.setText(AppUtils.formatDateWithTime(order.getPurchaseDate()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading page is skipped, so the content shows at once; the order is bound before its
        // item list is built.
        loadingView.setLoading(false);
        showContentView();
        bindOrder(order);
        setupRecyclerView();
    }
}
