/*
 * Lists the user's favorite store items, opens an item's details on click and removes an item from
 * favorites on a favorite click. onCreate starts loadFavorites; its callbacks use progressBar and
 * recyclerView, which onCreateView assigns, and a successful response goes to setRecyclerView,
 * which builds a new adapter over the returned list. removeFavorite2 broadcasts a
 * FavoriteUpdateMessage on any server success so CategoryFragment can clear its flag, then reloads
 * the whole list when the result is true. Server and data errors show an indefinite snackbar whose
 * Retry action calls loadFavorites again, while connectivity errors only toast.
 */
package fm.nassifzeytoun.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.FavoriteStoreItemsAdapter;
import fm.nassifzeytoun.datalayer.Models.StoreItem;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.eventBus.FavoriteUpdateMessage;
import fm.nassifzeytoun.eventBus.GlobalBus;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.widget.FirstItemTopSpacingDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class FavoritesFragment extends BaseFragment {
    private ProgressBar progressBar;
    /**
     * Replaced on each load or removal, so onLoadingViewHide cancels only the latest client's
     * requests.
     */
    private MyHttpClient httpClient;
    private RecyclerView recyclerView;
    private FavoriteStoreItemsAdapter adapter;
    private RelativeLayout emptyContainer;

    public FavoritesFragment() {
    }

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }

    /**
     * Uses the inline progress bar rather than the full loading view, so the current list stays
     * visible while a reload runs.
     */
    private void loadFavorites() throws JSONException {
        this.httpClient = new MyHttpClient();
        RequestDataProvider dataProvider = new RequestDataProvider(this.getActivity());
        RequestModel requestModel = dataProvider.getFavorites();
        Type type = (new TypeToken<ServerResponse<ArrayList<StoreItem>>>() {
        }).getType();
        this.httpClient.post(this.getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<StoreItem>>(type) {
            public void onStart() {
                super.onStart();
                FavoritesFragment.this.progressBar.setVisibility(View.VISIBLE);
            }

            public void onFinish() {
                super.onFinish();
                FavoritesFragment.this.progressBar.setVisibility(View.GONE);
            }

            public void onServerSuccess(ArrayList<StoreItem> items, String entity) {
                // setRecyclerView swaps in a fresh adapter for every response, so the list always
                // matches the server's latest answer.
                FavoritesFragment.this.setRecyclerView(items);
                FavoritesFragment.this.adapter.notifyDataSetChanged();
            }

            public void onServerFailure(String entity) {
                FavoritesFragment.this.showErrorSnackbar(entity);
            }

            public void onConnectivityError(String entity) {
                Toast.makeText(FavoritesFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onDataError(String entity) {
                FavoritesFragment.this.showErrorSnackbar(entity);
            }
        });
    }

    /**
     * Posts the remove-favorite request for the item's GUID and shows the loading view from
     * onStart to onFinish.
     */
    private void removeFavorite2(final StoreItem item) throws JSONException {
        this.httpClient = new MyHttpClient();
        RequestDataProvider dataProvider = new RequestDataProvider(this.getActivity());
        RequestModel requestModel = dataProvider.removeFavorite(String.valueOf(item.getItemGuid()));
        Type type = (new TypeToken<ServerResponse<Boolean>>() {
        }).getType();
        this.httpClient.post(this.getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {
            public void onStart() {
                super.onStart();
                FavoritesFragment.this.showLoading();
            }

            public void onFinish() {
                super.onFinish();
                FavoritesFragment.this.dismissLoading();
            }

            public void onServerSuccess(Boolean result, String entity) {
                // Posted before the result is checked, so other screens clear their flag even when
                // the server returns false.
                GlobalBus.getBus().post(new FavoriteUpdateMessage(item.getItemGuid()));
                // A true result reloads the whole list from the server rather than deleting the
                // row locally.
                if (result) {
                    try {
                        FavoritesFragment.this.loadFavorites();
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    Toast.makeText(FavoritesFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
                }

            }

            public void onServerFailure(String entity) {
                Toast.makeText(FavoritesFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onConnectivityError(String entity) {
                Toast.makeText(FavoritesFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onDataError(String entity) {
                Toast.makeText(FavoritesFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Anchors the snackbar to the root layout; LENGTH_INDEFINITE keeps it on screen until it is
     * dismissed, and Retry starts a new load with a new client.
     */
    private void showErrorSnackbar(String entity) {
        Snackbar snackbar = Snackbar.make(this.emptyContainer, entity, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(-65536);
        snackbar.setAction(this.getString(R.string.Retry), new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    FavoritesFragment.this.loadFavorites();
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });
        snackbar.show();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadingView.setLoading(false);
        this.showContentView();
        this.setPlayer();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the toolbar title and menu
        // clearing below would not run.
        this.setHasOptionsMenu(true);
        ((MainActivity) this.getActivity()).setToolbarTitle(this.getString(R.string.Favorites));

        try {
            this.loadFavorites();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((MainActivity) this.getActivity()).setToolbarTitle(this.getString(R.string.Favorites));
        // This screen shows no menu items, so entries left by other screens, such as the category
        // search and cart, are removed.
        menu.clear();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.withLoadingView(inflater, R.layout.fragment_favorites, R.color.dark_background);
        this.progressBar = (ProgressBar) view.findViewById(R.id.mprogress);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.emptyContainer = (RelativeLayout) view.findViewById(R.id.root);
        return view;
    }

    public void onLoadingViewHide() {
        if (this.httpClient != null) {
            this.httpClient.cancelAllRequests(true);
        }

    }

    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }

    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return this.getString(R.string.Favorites);
    }

    /**
     * Runs on every successful load and replaces both the adapter and its click listeners.
     */
    public void setRecyclerView(ArrayList<StoreItem> items) {
        this.adapter = new FavoriteStoreItemsAdapter(this.getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        // Adds the decoration only once; without the check, each reload would stack another 10
        // units, giving 30 after three loads.
        if (this.recyclerView.getItemDecorationCount() == 0) {
            this.recyclerView.addItemDecoration(new FirstItemTopSpacingDecoration(10));
        }
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.adapter.setOnItemClickListener(new FavoriteStoreItemsAdapter.OnStoreItemClickListener() {
            public void onItemClick(StoreItem item) {
                FragmentTransaction transaction = FavoritesFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, StoreItemDetailsFragment.newInstance(item));
                transaction.addToBackStack(FavoritesFragment.this.getString(R.string.TAG_STORE_ITEM));
                transaction.commit();
            }
        });
        this.adapter.setOnFavoriteClickListener(new FavoriteStoreItemsAdapter.OnStoreFavoriteClickListener() {
            // Every item listed here is a favorite, so a favorite click always removes; unlike the
            // category screen, no login check is made.
            public void onFavoriteClick(StoreItem item) {
                try {
                    FavoritesFragment.this.removeFavorite2(item);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

            }
        });
    }
}
