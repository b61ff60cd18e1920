/*
 * Shows one store category's items in a two-column grid, opens an item's details on click, filters
 * the grid from the toolbar search and toggles favorites on the server. The category comes in as a
 * Parcelable argument from newInstance and is read in onActivityCreated, which then builds the
 * adapter in loadItems. The search listener and the bus handler act on that adapter only once it
 * exists. A favorite click stores the item in selectedItem before addFavorite2 or removeFavorite3
 * posts the request, and a true result flips selectedItem's flag and redraws the grid.
 */
package fm.nassifzeytoun.fragments;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.StoreItemsAdapter;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Models.StoreCategory;
import fm.nassifzeytoun.datalayer.Models.StoreItem;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.eventBus.FavoriteUpdateMessage;
import fm.nassifzeytoun.eventBus.GlobalBus;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.widget.SpaceItemDecoration;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class CategoryFragment extends BaseFragment {
    private StoreItemsAdapter adapter;
    private StoreCategory category;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new client on every favorite request, so onLoadingViewHide can only cancel the
     * requests of the latest one.
     */
    private MyHttpClient httpClient;
    /**
     * Assigned by the favorite click listener before a request starts; the response handlers
     * change this field rather than their item parameter, so it must be set first.
     */
    private StoreItem selectedItem;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    public CategoryFragment() {
    }

    /**
     * Builds the add-favorite request from the item's GUID through RequestDataProvider and posts
     * it as JSON, with the loading view shown from onStart to onFinish.
     */
    private void addFavorite2(final StoreItem item) throws JSONException {
        this.httpClient = new MyHttpClient();
        RequestDataProvider dataProvider = new RequestDataProvider(this.getActivity());
        RequestModel requestModel = dataProvider.addFavorite(String.valueOf(item.getItemGuid()));
        // The anonymous TypeToken subclass keeps the full generic type ServerResponse<Boolean> so
        // the handler can parse the body; a plain class literal would drop the Boolean parameter.
        Type type = (new TypeToken<ServerResponse<Boolean>>() {
        }).getType();
        this.httpClient.post(this.getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {
            public void onStart() {
                super.onStart();
                CategoryFragment.this.showLoading();
            }

            public void onFinish() {
                super.onFinish();
                CategoryFragment.this.dismissLoading();
            }

            public void onServerSuccess(Boolean result, String entity) {
                // A false result means the server refused: its entity text is shown as a toast and
                // the item's flag is left as it was.
                if (result) {
                    CategoryFragment.this.selectedItem.setFavorite(true);
                    CategoryFragment.this.adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
                }

            }

            public void onServerFailure(String entity) {
                Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onConnectivityError(String entity) {
                Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onDataError(String entity) {
                Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The category is kept in the fragment arguments under "StoreCategory", the same key
     * onActivityCreated reads, so it survives when the system recreates the fragment.
     */
    public static CategoryFragment newInstance(StoreCategory category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("StoreCategory", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works like addFavorite2 but builds the remove request, and a true result clears the favorite
     * flag instead of setting it.
     */
    private void removeFavorite3(final StoreItem item) throws JSONException {
        this.httpClient = new MyHttpClient();
        RequestDataProvider dataProvider = new RequestDataProvider(this.getActivity());
        RequestModel requestModel = dataProvider.removeFavorite(String.valueOf(item.getItemGuid()));
        Type type = (new TypeToken<ServerResponse<Boolean>>() {
        }).getType();
        this.httpClient.post(this.getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(type) {
            public void onStart() {
                super.onStart();
                CategoryFragment.this.showLoading();
            }

            public void onFinish() {
                super.onFinish();
                CategoryFragment.this.dismissLoading();
            }

            public void onServerSuccess(Boolean result, String entity) {
                if (result) {
                    CategoryFragment.this.selectedItem.setFavorite(false);
                    CategoryFragment.this.adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
                }

            }

            public void onServerFailure(String entity) {
                Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onConnectivityError(String entity) {
                Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }

            public void onDataError(String entity) {
                Toast.makeText(CategoryFragment.this.getActivity(), entity, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wraps the category's own item list in the adapter and lays it out as a grid with two columns
     * and 10 units of spacing; it is called only from onActivityCreated, and only when a category
     * is present.
     */
    private void loadItems() {
        this.adapter = new StoreItemsAdapter(this.getActivity(), this.category.getItems());
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(), 2);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(10));
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setVisibility(View.VISIBLE);
        this.adapter.setOnItemClickListener(new StoreItemsAdapter.OnStoreItemClickListener() {
            public void onItemClick(StoreItem item) {
                // The details fragment is added on top of the container rather than replacing this
                // one, so Back pops it and this grid shows again unchanged.
                FragmentTransaction transaction = CategoryFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.container, StoreItemDetailsFragment.newInstance(item));
                transaction.addToBackStack(CategoryFragment.this.getString(R.string.TAG_STORE_ITEM));
                transaction.commit();
            }
        });
        this.adapter.setOnFavoriteClickListener(new StoreItemsAdapter.OnStoreFavoriteClickListener() {
            public void onFavoriteClick(StoreItem item) {
                CategoryFragment.this.selectedItem = item;
                // Guests get the login sheet and no request is sent, although selectedItem has
                // already been assigned.
                if (!UserInfo.isUserLoggedin(CategoryFragment.this.getActivity())) {
                    AppUtils.showLoginSheet(CategoryFragment.this.getActivity());
                } else if (item.isFavorite()) {
                    try {
                        CategoryFragment.this.removeFavorite3(item);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                } else {
                    try {
                        CategoryFragment.this.addFavorite2(item);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Expects the menu to already hold the inflated menu_online_store with action_search, as
     * onCreateOptionsMenu ensures by inflating before calling this.
     */
    public void setupSearch(Menu menu) {
        this.searchMenuItem = menu.findItem(R.id.action_search);
        this.searchView = (SearchView) MenuItemCompat.getActionView(this.searchMenuItem);
        View searchPlate = this.searchView.findViewById(R.id.search_plate);
        EditText searchTextView = (EditText) this.searchView.findViewById(R.id.search_src_text);
        // Takes the first child of the search plate as the SearchAutoComplete; the cast throws if
        // the plate's first child is some other view.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) ((ViewGroup) searchPlate).getChildAt(0);
        searchAutoComplete.setHintTextColor(Color.parseColor("#FFFFFF"));
        this.searchView.setQueryHint(this.getString(R.string.Search));

        // Swap the search field's cursor drawable for a white one via reflection
        Field f;
        // If the field lookup or assignment fails, the exception is printed and the search field
        // keeps its default cursor.
        try {
            f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchTextView, R.drawable.cursor_white);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newString) {
                // The adapter is null when no category was given, and then typing filters nothing.
                if (CategoryFragment.this.adapter != null) {
                    CategoryFragment.this.adapter.filter(newString);
                }

                // Returning false lets the SearchView carry on with its default handling of the
                // change.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                // Submit only hides the keyboard, because the grid was already filtered on every
                // text change.
                InputMethodManager imm = (InputMethodManager) CategoryFragment.this.getActivity().getSystemService("input_method");
                imm.hideSoftInputFromWindow(CategoryFragment.this.searchView.getWindowToken(), 0);
                return false;
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes arguments exist, as newInstance always sets them; the category inside may still
        // be null, and then no grid is built.
        this.category = (StoreCategory) this.getArguments().getParcelable("StoreCategory");
        this.loadingView.setLoading(false);
        this.showContentView();
        this.setPlayer();
        if (this.category != null) {
            this.loadItems();
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes entries left by the activity or by other fragments before this screen inflates
        // its own menu.
        menu.clear();
        if (this.category != null) {
            ((MainActivity) this.getActivity()).setToolbarTitle(this.category.getName());
        }

        inflater.inflate(R.menu.menu_online_store, menu);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        LayerDrawable icon = (LayerDrawable) cartItem.getIcon();
        // The cart badge shows the size of StoreCartItem.getAll() as text, for example "3" for
        // three cart items; it is computed only when the menu is created.
        AppUtils.setBadgeText(this.getActivity(), icon, "" + StoreCartItem.getAll().size());
        this.setupSearch(menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.withLoadingView(inflater, R.layout.fragment_online_store_category, R.color.dark_background);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        this.setHasOptionsMenu(true);
        // Registering here and unregistering in onDestroyView pairs bus delivery with the view's
        // lifetime.
        GlobalBus.getBus().register(this);
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        GlobalBus.getBus().unregister(this);
    }

    /**
     * Receives the message that FavoritesFragment posts after a removal request, clears the
     * favorite flag on every item in this category with the same GUID, and redraws the grid if it
     * has been built.
     */
    @Subscribe
    public void onFavoriteUpdate(FavoriteUpdateMessage message) {
        if (this.category == null || this.category.getItems() == null) {
            return;
        }
        for (StoreItem item : this.category.getItems()) {
            if (message.getItemGuid().equals(item.getItemGuid())) {
                item.setFavorite(false);
            }
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when the loading view is hidden; it cancels whatever the most recent client still has
     * in flight.
     */
    public void onLoadingViewHide() {
        if (this.httpClient != null) {
            this.httpClient.cancelAllRequests(true);
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public boolean showActionBar(ActionBarOptions options) {
        super.showActionBar(options);
        return true;
    }

    public boolean enableActionBarHome(ActionBarOptions options) {
        super.enableActionBarHome(options);
        return true;
    }

    /**
     * Returns an empty title because onCreateOptionsMenu sets the toolbar title from the category
     * name instead.
     */
    public String setActionBarTitle(ActionBarOptions options) {
        super.setActionBarTitle(options);
        return "";
    }
}
