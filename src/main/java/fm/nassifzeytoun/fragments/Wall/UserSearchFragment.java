/*
 * Searches users by text and shows the matches in a paged grid, with a dropdown of earlier queries
 * kept in secure preferences. onCreateView wires the search field so that typing at least three
 * non-blank characters, picking a dropdown entry or pressing the keyboard search key calls
 * searchUsers. searchUsers cancels the previous request, shows a loading overlay and posts the
 * query; its callbacks pass each page to showResults, which either replaces the adapter or appends
 * to it. Pull-to-refresh starts again from the first page, and load-more sends the last shown
 * user's guid as the cursor. pickerMode decides whether a tapped user opens a wall or a profile
 * and whether the action bar is hidden, and onCreate, onResume, onAttachFragment and a back-stack
 * listener each apply that choice again.
 */
package fm.nassifzeytoun.fragments.Wall;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.Wall.UserSearchAdapter;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfoSearch;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.WallRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.fragments.chat.UserProfileFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.ui.loading.LoadingView;
import fm.nassifzeytoun.utilities.AppUtils;

import com.selnenia.core.common_resources.ActionBarOptions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class UserSearchFragment extends BaseFragment implements View.OnClickListener, LoadingView.LoadingViewListener {
    /**
     * Last text read from the search field; refresh and load-more reuse it instead of reading the
     * field again.
     */
    private String query;
    private LinearLayout rootLayout;
    /**
     * Backs the adapter: a first page replaces it, and later pages are appended to the same
     * instance.
     */
    private ArrayList<UserInfoSearch> userResults = new ArrayList<>();
    private UserSearchAdapter adapter;
    /**
     * Queries submitted with the keyboard search key, stored as a JSON array under "HISTORY_LIST"
     * and shown as the dropdown suggestions.
     */
    private ArrayList<String> history = new ArrayList<>();
    private ImageView backButton;
    private XRecyclerView resultsView;
    private LoadingView loadingDialog;
    /**
     * Paging cursor, set in onLoadMore to the subscriber guid of the last result shown.
     */
    private String lastGuid = null;
    /**
     * Client of the most recent search, kept so that a new search or onDestroy can cancel its
     * requests.
     */
    private MyHttpClient httpClient;
    private TextView emptyView;
    /**
     * Set by newInstance and also kept in the arguments Bundle, so a fragment re-created by the
     * system restores it in onCreate.
     */
    public boolean pickerMode = false;
    /**
     * Kept after registration in onCreate so that onDestroy removes the same instance.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private AutoCompleteTextView searchView;

    /**
     * Uses the window token of whatever view has focus; if nothing has focus the keyboard is left
     * alone.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static UserSearchFragment newInstance(boolean picker) {
        UserSearchFragment userSearchFragment = new UserSearchFragment();
        userSearchFragment.pickerMode = picker;
        Bundle args = new Bundle();
        args.putBoolean("pickerMode", picker);
        userSearchFragment.setArguments(args);
        return userSearchFragment;
    }

    /**
     * Restores the saved queries and, when there is at least one, attaches them as suggestions and
     * opens the dropdown; with nothing stored, history keeps its initial empty list.
     */
    private void loadHistory() {
        if (!TextUtils.isEmpty(SecurePreferences.getInstance(getActivity()).getString("HISTORY_LIST"))) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the full ArrayList<String> type, which
            // erasure would otherwise hide from Gson.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            history  = gson.fromJson(SecurePreferences.getInstance(getActivity()).getString("HISTORY_LIST"), type);
        }
        // Gson returns null when the stored JSON is the literal null, so the list is reset to keep
        // later contains/add calls from failing.
        if (history == null) {
            history = new ArrayList<>();
        } else if (!history.isEmpty()) {
            ArrayAdapter<String> madapter = new ArrayAdapter<>(getActivity(), R.layout.row_dropdown_search, history);
            madapter.setDropDownViewResource(R.layout.row_dropdown_search);
            searchView.setAdapter(madapter);
            // Posted because this runs inside onCreateView, before the field is attached to a
            // window; the dropdown opens once the queued call runs.
            searchView.post(() -> searchView.showDropDown());
        }
    }

    /**
     * With loadmore set and an adapter already present, the page is appended in place; in every
     * other case a new adapter is built over the page. Only the replace path toggles the empty
     * view, so an empty extra page leaves the grid visible.
     */
    private void showResults(final ArrayList<UserInfoSearch> items, boolean loadmore) {
        if (loadmore && adapter != null) {

            userResults.addAll(items);
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is given this same list, so a later addAll followed by
            // notifyDataSetChanged shows the new rows.
            userResults = items;
            adapter = new UserSearchAdapter(getActivity(), userResults);
            adapter.setOnUserClickListener(new UserSearchAdapter.OnUserSelectedListener() {
                @Override
                public void onUserSelected(UserInfoSearch item) {
                    // In search mode a tap opens WallFragment with type 4 for that subscriber; in
                    // picker mode it opens that user's profile. Both use add, so this fragment
                    // stays underneath and back returns to the results.
                    if (!pickerMode) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.container, WallFragment.newInstance(4, item.getSubscriberGuid()));
                        fragmentTransaction.addToBackStack(item.getDisplayName());
                        fragmentTransaction.commit();
                        ((MainActivity) getActivity()).getSupportActionBar().show();
                    } else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.container, UserProfileFragment.newInstance(item.getDisplayName(), item.getThumbImagePath(), item.getSubscriberGuid()));
                        fragmentTransaction.addToBackStack(getString(R.string.TAG_USER));
                        fragmentTransaction.commit();
                    }
                }
            });
            resultsView.setAdapter(adapter);
            // For example, a first page with 0 users hides the grid and shows the empty text; a
            // page with 5 users does the opposite.
            if (items.size() == 0) {
                resultsView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }else{
                resultsView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns without any request when the fragment is detached, or when the search text is empty,
     * in which case only the content view is shown.
     */
    private void searchUsers(String search, String lastGuid) throws JSONException, UnsupportedEncodingException {
        try {
            if (getActivity() == null)
                return;
            if (TextUtils.isEmpty(search)) {
                showContentView();
                return;
            } else {

                search.trim();
            }
            // Cancelling first leaves only the newest query's request in flight, so an answer to
            // an older query cannot replace newer results.
            if (httpClient != null) {
                httpClient.cancelAllRequests(true);
            }

            // The overlay is created on the first search and reused afterwards; this fragment is
            // set as its listener each time.
            if (loadingDialog == null) {
                loadingDialog = LoadingView.attachLoadingView(getActivity(), true);
            }
            loadingDialog.setLoadingViewListener(this);

            loadingDialog.show();
            loadingDialog.setLoadingText("");

            // A non-empty cursor marks a load-more request. For example, onLoadMore passes the
            // last user's guid, so loadmore is true and the page is appended, while typing passes
            // null, so the results are replaced.
            final Boolean loadmore = lastGuid != null && !lastGuid.isEmpty();
            httpClient = new MyHttpClient();
            WallRequestDataProvider requestDataProvider = new WallRequestDataProvider(getActivity());
            RequestModel requestModel = requestDataProvider.getUserSearchWall(search, lastGuid);
            // The full generic response type is captured so the handler can parse a ServerResponse
            // holding a list of users.
            Type type = new TypeToken<ServerResponse<ArrayList<UserInfoSearch>>>() {
            }.getType();
            httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<UserInfoSearch>>(type) {
                @Override
                public void onServerSuccess(ArrayList<UserInfoSearch> result, String rMessage) {
                    // A null result leaves the current results and the load-more setting
                    // unchanged.
                    if (result != null) {
                        try {
                            showResults(result, loadmore);
                            // A page with fewer than 2 users, for example 0 or 1, turns load-more
                            // off; a page with 2 or more turns it back on.
                            if (result.size() < 2) {
                                resultsView.setLoadingMoreEnabled(false);
                            }else{
                                resultsView.setLoadingMoreEnabled(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onConnectivityError(String rMessage) {
                    // Connectivity errors are only shown as a toast, and only while the fragment
                    // is attached and a message exists.
                    if (getActivity() != null && rMessage != null) {
                        Toast.makeText(getActivity(), rMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onDataError(String rMessage) {
                    try {
                        showError(rMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    showContentView();
                    if (loadmore) {
                        resultsView.loadMoreComplete();
                    } else {
                        resultsView.refreshComplete();
                    }
                    loadingDialog.dismiss();
                }

                @Override
                public void onServerFailure(String rMessage) {
                    try {
                        showError(rMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the message as a short toast; it does nothing when detached or when the message is
     * null.
     */
    private void showError(String rMessage) {
        if (getActivity() != null && rMessage != null) {
            Toast.makeText(getActivity(), rMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Type 0 lays the results out in a 3-column grid and type 1 as a vertical list; any other
     * value leaves the current layout manager in place.
     */
    private void setLayoutType(int type) {
        switch (type) {
            case 0:
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                resultsView.setLayoutManager(gridLayoutManager);
                break;
            case 1:
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                resultsView.setLayoutManager(linearLayoutManager);
                break;
        }
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    /**
     * Each time a child fragment attaches, the action bar is hidden again in search mode and shown
     * in picker mode.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (!pickerMode) {
            ((MainActivity) getActivity()).getSupportActionBar().hide();
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public boolean allowDismiss(LoadingView loadingView) {
        return false;
    }

    @Override
    public void onShown(LoadingView loadingView) {

    }

    @Override
    public void onDismissed(LoadingView loadingView) {

    }

    @Override
    public void onClick(View v) {

        // The back button, shown only in search mode, goes back through the activity.
        if (v.getId() == R.id.btnBack) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the mode from the arguments, so a fragment re-created by the system gets back the
        // value that newInstance set.
        if (getArguments() != null && getArguments().containsKey("pickerMode")) {
            pickerMode = getArguments().getBoolean("pickerMode");
        }
        // The action bar is hidden in search mode, where the fragment shows its own search field
        // and back button, and shown in picker mode.
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            if (!pickerMode) {
                ((MainActivity) getActivity()).getSupportActionBar().hide();
            } else {
                ((MainActivity) getActivity()).getSupportActionBar().show();
            }
        }
        // The listener is added on the activity's fragment manager, so it fires for back-stack
        // changes from any fragment.
        backStackListener = getListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the menu items already added to the shared menu, so none of them show while
        // searching.
        if (menu != null)
            menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // withLoadingView inflates the layout and sets the inherited loadingView used just below.
        View viewLayout = withLoadingView(inflater, R.layout.fragment_wall_search, R.color.dark_background);
        setHasOptionsMenu(true);
        loadingView.setLoading(false);
        resultsView = viewLayout.findViewById(R.id.recycler_view);
        searchView = viewLayout.findViewById(R.id.search_view);
        backButton = viewLayout.findViewById(R.id.btnBack);
        // Uses the alternative back icon when AppUtils reports a non-English locale.
        if (AppUtils.isNonEnglishLocale()) {
            backButton.setImageResource(R.drawable.ic_backbutton_ar);
        } else {
            backButton.setImageResource(R.drawable.ic_backbutton);
        }
        backButton.setOnClickListener(this);
        // Picker mode hides the back button.
        if (!pickerMode) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        rootLayout = viewLayout.findViewById(R.id.root);
        emptyView = viewLayout.findViewById(R.id.tvempty_search);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        resultsView.setLayoutManager(gridLayoutManager);
        resultsView.setLoadingMoreProgressStyle(4);
        setLayoutType(0);
        // Must run after searchView is bound, because it attaches the suggestions adapter to that
        // field.
        loadHistory();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Searches on every edit whose trimmed text has at least 3 characters. For example,
            // "ab " trims to length 2 and sends nothing, while "abc" sends a first-page search
            // that cancels any earlier one.
            @Override
            public void afterTextChanged(Editable s) {
                query = searchView.getText().toString();
                if (query.trim().length() >= 3) {
                    try {
                        searchUsers(query, null);
                        searchView.requestFocus();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Choosing a suggestion hides the keyboard and searches for the chosen entry.
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long id) {
                hideKeyboard();
                query = searchView.getText().toString();


                try {
                    // the position refers to the filtered dropdown, not the full history list
                    searchUsers((String) adapterView.getItemAtPosition(i), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.showDropDown();
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled, and only when the field is not
                // empty; false is returned in every case, so the editor's default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchView.getText().toString())) {
                        hideKeyboard();
                        query = searchView.getText().toString();
                        // A new query is appended and the whole list is saved again; a query
                        // already in the list is not added twice.
                        if (history != null && !history.contains(searchView.getText().toString())) {
                            history.add(searchView.getText().toString());
                            Gson gson = new Gson();
                            String json = gson.toJson(history);
                            SecurePreferences.getInstance(getActivity()).put("HISTORY_LIST", json);
                        }
                        try {
                            searchUsers(searchView.getText().toString(), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
                return false;
            }
        });
        resultsView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh turns load-more back on, since the last short page may have turned it
                // off, and reloads the first page for the stored query.
                resultsView.setLoadingMoreEnabled(true);
                try {
                    searchUsers(query, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore() {
                try {
                    // The cursor is the guid of the last user shown; with no results yet, no
                    // request is sent.
                    if (userResults != null && userResults.size() > 0) {
                        lastGuid = userResults.get(userResults.size() - 1).getSubscriberGuid();
                        searchUsers(query, lastGuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        showContentView();
        return viewLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still running, removes the overlay and unregisters the back-stack
        // listener; the listener field is cleared so it is removed only once.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the search item that another fragment may have put in the shared menu.
        MenuItem item = menu.findItem(R.id.search);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the action bar choice again; the back-stack listener also calls this when this
        // fragment comes back to the top.
        if (!pickerMode) {
            ((MainActivity) getActivity()).getSupportActionBar().hide();
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focuses the search field and asks for the soft keyboard, so the user can type right
        // away.
        searchView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // Returns an empty title.
        return "";
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        // Returns false from the base action-bar callback.
        return false;
    }

    /**
     * After each back-stack change, the fragment in the container is cast to this class and its
     * onResume is called again. When another fragment type is on top, the cast throws
     * ClassCastException, which is caught and printed.
     */
    private FragmentManager.OnBackStackChangedListener getListener() {
        return new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if (getActivity() == null)
                    return;
                FragmentManager fm = getActivity().getSupportFragmentManager();
                if (fm != null) {
                    try {
                        UserSearchFragment fragment = (UserSearchFragment) fm.findFragmentById(R.id.container);
                        if (fragment != null) {
                            fragment.onResume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };

    }
}
