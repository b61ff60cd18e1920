/*
 * Lists the user's past orders and opens an order's details on tap. onCreate starts the request
 * before any view exists. The handler shows and hides a progress bar and, on success, builds an
 * OrderHistoryAdapter through setRecyclerView. The adapter is kept in a field so onCreateView can
 * reattach it to a recreated view without a new request. Each result callback returns early when
 * the fragment has no activity, and every failure kind shows a toast.
 */
package fm.nassifzeytoun.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.OrderHistoryAdapter;
import fm.nassifzeytoun.datalayer.Models.Order;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.MainActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class PurchaseHistoryFragment extends BaseFragment {
    private androidx.recyclerview.widget.RecyclerView recyclerView;
    /**
     * Null until the first successful load; onCreateView checks it to restore the list into a new
     * view.
     */
    private OrderHistoryAdapter adapter;
    private ProgressBar progressBar;
    private RelativeLayout root;
    private MyHttpClient httpClient;


    public PurchaseHistoryFragment() {

    }


    /**
     * The handler callbacks use progressBar and recyclerView, which onCreateView assigns, while
     * this method itself runs from onCreate.
     */
    private void loadPurchaseHistory() throws JSONException {

        httpClient = new MyHttpClient();
        RequestModel requestModel = new fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider(getActivity()).getPurchaseHistory();
        // The TypeToken keeps the nested generic type ServerResponse<ArrayList<Order>> at runtime,
        // so the handler can parse a list of orders.
        Type type = new TypeToken<ServerResponse<ArrayList<Order>>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<Order>>(type) {
            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onServerSuccess(ArrayList<Order> orders, String message) {
                // Replies can arrive after detach; returning early avoids building an adapter or a
                // toast with a null context.
                if (getActivity() == null) return;
                setRecyclerView(orders);
            }

            @Override
            public void onConnectivityError(String message) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onServerFailure(String message) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onDataError(String message) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static PurchaseHistoryFragment newInstance() {
        return new PurchaseHistoryFragment();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    /**
     * Casts the host to MainActivity to set the toolbar title, then starts the load at once; the
     * JSONException from building the request is caught and printed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.order_history));
        try {
            loadPurchaseHistory();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater, R.layout.fragment_order_history, R.color.transparent);
        recyclerView = (androidx.recyclerview.widget.RecyclerView) view.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.mprogress);
        root = (RelativeLayout) view.findViewById(R.id.root);
        // Reattaches an adapter left by an earlier load, with a new layout manager because one
        // manager cannot serve two RecyclerViews.
        if (adapter != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
        return view;
    }


    @Override
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        // An empty title here, since onCreate sets the toolbar text directly on MainActivity.
        return "";
    }

    /**
     * Each call replaces the adapter with a new one over the given orders and attaches a new
     * LinearLayoutManager, then shows the list.
     */
    public void setRecyclerView(ArrayList<Order> orders) {
        adapter = new OrderHistoryAdapter(getActivity(), orders);

        androidx.recyclerview.widget.LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setOnOrderClickListener(new OrderHistoryAdapter.OnOrderClickListener() {
            @Override
            public void onOrderClick(Order order) {
                // add rather than replace puts the details fragment over this one in
                // R.id.container, so this fragment keeps its view and list. The back-stack entry
                // lets Back remove the details.
                androidx.fragment.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                fragmentTransaction.add(R.id.container, OrderDetailsFragment.newInstance(order));
                fragmentTransaction.addToBackStack(getString(R.string.TAG_ORDER_DETAILS));
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }
}
