/*
 * Fetches the online-store categories from the server and shows them in a two-column grid, with a
 * search filter and cart and favorites actions in the menu. The request starts in onCreate and
 * runs once per fragment instance. onCreateView builds the flipper layout and looks up the
 * progress bar, the list and the snackbar root that the callbacks use. onActivityCreated shows the
 * content page at once, so the progress bar inside it shows the request's progress. On success the
 * adapter is built; server and data errors show a snackbar whose Retry button sends the request
 * again, and connectivity errors show a toast. The adapter field is shared with the search
 * listener, which filters only after data has arrived.
 */
package fm.nassifzeytoun.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.StoreCategoryAdapter;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Models.StoreCategory;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.widget.SpaceItemDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class OnlineStoreFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private MyHttpClient httpClient;
    private StoreCategoryAdapter storeCategoryAdapter;


    public OnlineStoreFragment() {
        // Required empty public constructor
    }

    /**
     * Each call creates a new client and stores it in httpClient, which onDestroy uses to cancel
     * requests.
     */
    private void loadStoreCategories() throws JSONException, UnsupportedEncodingException {
        httpClient = new MyHttpClient();
        RequestDataProvider dataProvider = new RequestDataProvider(getActivity());
        RequestModel request = dataProvider.getStoreItems();
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so the handler
        // can parse the reply as ServerResponse<ArrayList<StoreCategory>> rather than as a raw
        // type.
        Type serverResponseType = new TypeToken<ServerResponse<ArrayList<StoreCategory>>>() {
        }.getType();
        // The request model supplies both the URL and the body, which is posted as JSON; the
        // callbacks below run on the outcome.
        httpClient.post(getActivity(), request.getUrl(), request.getEntity(), "application/json", new ServerResponseHandler<ArrayList<StoreCategory>>(serverResponseType) {
            @Override
            public void onServerSuccess(final ArrayList<StoreCategory> data, String message) {
                setRecyclerView(data);
            }

            @Override
            public void onServerFailure(String message) {
                showErrorSnackbar(message);
            }

            @Override
            public void onConnectivityError(String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the progress bar and onFinish hides it again, so the spinner spans
                // the whole request.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDataError(String message) {
                showErrorSnackbar(message);
            }
        });
    }

    public static OnlineStoreFragment newInstance() {
        return new OnlineStoreFragment();
    }

    /**
     * LENGTH_INDEFINITE keeps the message on screen until it is dismissed or Retry is tapped.
     */
    private void showErrorSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Sends a fresh request through the same path as onCreate; any exception
                    // thrown while building it is only printed.
                    loadStoreCategories();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        snackbar.show();
    }

    /**
     * The three action-bar overrides call super for the base defaults but return their own values;
     * only the title differs, set to the Online_store string.
     */
    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.Online_store);
    }

    /**
     * Needs the action_search item from menu_online_store, so it must run after that menu is
     * inflated.
     */
    private void setupSearchView(Menu menu) {
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        ViewGroup searchPlate = searchView.findViewById(R.id.search_plate);
        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
        // The hint color is set on the first child of the search plate, which is cast to
        // SearchAutoComplete.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchPlate.getChildAt(0);
        searchAutoComplete.setHintTextColor(Color.parseColor("#FFFFFF"));
        searchView.setQueryHint(getString(R.string.Search));
        // Make the text cursor white through the hidden TextView field
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchText, R.drawable.cursor_white);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The null check covers typing before the categories have loaded. Both handlers return
        // false so the SearchView still runs its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (storeCategoryAdapter != null) {
                    storeCategoryAdapter.filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // On submit the soft keyboard is only hidden; filtering has already happened as
                // the text changed.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Runs on each successful load and builds a two-column grid with a SpaceItemDecoration of 10
     * around the adapter.
     */
    private void setRecyclerView(final ArrayList<StoreCategory> categories) {
        storeCategoryAdapter = new StoreCategoryAdapter(getActivity(), categories);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        recyclerView.setAdapter(storeCategoryAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        storeCategoryAdapter.setOnCategoryClickListener(new StoreCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int position) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, CategoryFragment.newInstance(categories.get(position)));
                transaction.addToBackStack(getString(R.string.TAG_STORE_CATEGORY));
                transaction.commit();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fetch runs in onCreate, once per instance, so recreating only the view does not
        // fetch again.
        super.onCreate(savedInstanceState);
        try {
            loadStoreCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading page gets the dark_background color; the layout is the content page.
        View view = withLoadingView(inflater, R.layout.fragment_online_store, R.color.dark_background);
        progressBar = (ProgressBar) view.findViewById(R.id.mprogress);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root);
        // Without this call onCreateOptionsMenu below would not be invoked.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // super runs first, so the base class hides only the search and mute items already in the
        // menu, and this fragment's own search item, inflated next, stays visible.
        super.onCreateOptionsMenu(menu, inflater);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Online_store));
        inflater.inflate(R.menu.menu_online_store, menu);
        // The cart icon is cast to LayerDrawable so a badge can be drawn on it. The badge shows
        // the number of stored cart items; for example, 3 items become the text "3" through the +
        // "" concatenation.
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        AppUtils.setBadgeText(getActivity(), icon, StoreCartItem.getAll().size() + "");
        setupSearchView(menu);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request starts in onCreate, so it is cancelled here, before its callbacks can reach
        // a detached fragment.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading page is skipped at once; progress is shown by the progress bar inside the
        // content layout instead. setPlayer then refreshes the player view.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_cart:
                androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // A CartFragment is added only if none is found under the TAG_STORE_CART tag, so
                // repeated taps do not stack copies.
                if (fragmentManager.findFragmentByTag(getString(R.string.TAG_STORE_CART)) == null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, CartFragment.newInstance());
                    transaction.addToBackStack(getString(R.string.TAG_STORE_CART));
                    transaction.commit();
                }
                return true;
            case R.id.action_favorites:
                // Guests get the login sheet. Signed-in users get a FavoritesFragment, added under
                // the TAG_FAVORITE tag and back-stack name unless one with that tag already
                // exists.
                if (!UserInfo.isUserLoggedin(getActivity())) {
                    AppUtils.showLoginSheet(getActivity());
                } else {
                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                    if (fragmentManager2.findFragmentByTag(getString(R.string.TAG_FAVORITE)) == null) {
                        FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                        transaction2.add(R.id.container, FavoritesFragment.newInstance(), getString(R.string.TAG_FAVORITE));
                        transaction2.addToBackStack(getString(R.string.TAG_FAVORITE));
                        transaction2.commit();
                    }
                }

            // The favorites case has no return and falls through to here, so every selected item,
            // known or not, is reported as handled.
            default:
                return true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
