/*
 * Shows the user's chat friends in a pull-to-refresh list with a text filter, loads them from the
 * server and opens a profile when one is tapped. loadFriends posts one request. Its handler
 * toggles the progress bar and passes the result to setRecyclerView, FriendsList and XmppService.
 * setRecyclerView either builds a new adapter (on the first load, or while pageOffset is "0") or
 * appends to the list it already holds. onTextChanged then filters that adapter. The views must
 * exist before loadFriends runs, so it is first called in onActivityCreated, then on every
 * onResume and every pull-to-refresh.
 */
package fm.nassifzeytoun.fragments.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.FriendsAdapter;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Models.Friend;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.FriendsList;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.WrapContentLinearLayoutManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class ChatFriendsFragment extends BaseFragment implements View.OnClickListener, TextWatcher,
		MainActivity.RefreshListener, ProfileListenerRegistry.ProfileListener {

	private RelativeLayout rootLayout;
	private EditText searchEditText;

    /**
     * This is the list handed to the adapter. In the append branch it is changed in place, so the
     * adapter sees the new items without being rebuilt.
     */
    private ArrayList<Friend> friends;
    private FriendsAdapter adapter;
    private XRecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noResultsText;

    /**
     * Kept as a string and compared with "0". Only "0" makes setRecyclerView rebuild the adapter;
     * any other value appends to the held list.
     */
    private String pageOffset = "0";
    private MyHttpClient httpClient;

	public ChatFriendsFragment() {
        Paint paint = new Paint();
	}

    /**
     * All calls share one client kept in httpClient, which onDestroyView cancels.
     */
    private void loadFriends() throws JSONException, UnsupportedEncodingException {
        if (httpClient == null) {
            httpClient = new MyHttpClient();
        }
        RequestDataProvider builder = new RequestDataProvider(getActivity());
        RequestModel requestModel = builder.getChatFriends();
        // The anonymous TypeToken subclass keeps the full generic type
        // ServerResponse<ArrayList<Friend>>, which erasure would otherwise lose, so the handler
        // can parse into a typed list.
        Type type = new TypeToken<ServerResponse<ArrayList<Friend>>>() {
        }.getType();
        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(),
                "application/json", new ServerResponseHandler<ArrayList<Friend>>(type) {
                    @Override
                    public void onServerSuccess(ArrayList<Friend> model, String message) {
                        try {
                            // A null model changes nothing, and the screen keeps whatever it
                            // already showed.
                            if (model != null) {
                                // An empty result disables search. setRecyclerView turns it back
                                // on only if it still builds an adapter, which for an empty result
                                // needs friends to be held from before.
                                if (model.size() == 0) {
                                    searchEditText.setEnabled(false);
                                }

                                setRecyclerView(model);
                                FriendsList.get(getActivity()).refreshFriends(model);
                                XmppService.syncBlockedUsers(model);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onServerFailure(String message) {
                        showError(message);
                    }

                    @Override
                    public void onDataError(String message) {
                        showError(message);
                    }

                    @Override
                    public void onConnectivityError(String message) {
                        showError(message);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The spinner replaces the list only on the first load. Once an adapter
                        // exists, a reload keeps the current list on screen.
                        if (adapter == null) {
                            progressBar.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Undoes what onStart hid, and stops the pull-to-refresh header animation.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.refreshComplete();
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
    }

	public static ChatFriendsFragment newInstance() {
		return new ChatFriendsFragment();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onClick(View v) {
	}

    /**
     * The Snackbar is anchored to rootLayout, so this needs the views from onCreateView.
     */
    private void showError(String error) {
        Snackbar.make(rootLayout, error, Snackbar.LENGTH_LONG).show();
    }

    private void setRecyclerView(ArrayList<Friend> friends) {
        // The "no results" view shows only when both the incoming list and the held list are
        // empty. For example, an empty result while 3 friends are held falls through, replaces the
        // held list with the empty one and builds an empty adapter.
        if (friends.size() == 0 && (this.friends == null || this.friends.size() == 0)) {
            recyclerView.setVisibility(View.GONE);
            noResultsText.setVisibility(View.VISIBLE);
        } else {
            // Rebuild branch: it swaps in the new list, creates the adapter and layout manager,
            // and switches from the no-results text to the list.
            if (adapter == null || pageOffset.equals("0")) {
                this.friends = friends;
                searchEditText.setEnabled(true);
                searchEditText.addTextChangedListener(this);
                adapter = new FriendsAdapter(getActivity(), this.friends);
                adapter.setOnFriendClickListener(new FriendsAdapter.OnFriendClickListener() {
                    @Override
                    public void onFriendClick(Friend friend) {
                        // Adds the profile on top of this fragment in R.id.container. The friend's
                        // name names the back-stack entry, so Back returns to this list.
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        UserProfileFragment fragment = UserProfileFragment.newInstance(friend.getFullName(),
                                friend.getImagePath(), friend.getFriendGuid());
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.container, fragment);
                        transaction.addToBackStack(friend.getFullName());
                        transaction.commit();
                    }
                });

                WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.GONE);
            } else {
                // Append branch: it adds to the list the adapter already wraps, then notifies the
                // adapter instead of creating a new one.
                for (Friend friend : friends)
                    this.friends.add(friend);
                adapter.notifyDataSetChanged();
            }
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

        // The base loading view is cleared at once; the wait for the first load is shown by
        // progressBar instead.
        showContentView();
        loadingView.setLoading(false);

        setPlayer();
		try {
            // First load. The views found in onCreateView are in place by this point.
            loadFriends();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 only redraws the adapter with the data it already has; nothing is fetched
		// again.
		if (requestCode == 1) {
			if (adapter != null){
                adapter.notifyDataSetChanged();
            }
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
        // Registered here in onCreate and removed in onDestroyView.
        ProfileListenerRegistry.getInstance().addListener(this);
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = withLoadingView(inflater, R.layout.fragment_chat_friends_list, R.color.dark_background);

		rootLayout = (RelativeLayout) mainView.findViewById(R.id.root);
		searchEditText = (EditText) mainView.findViewById(R.id.search_places_et);
        // Search stays disabled until setRecyclerView builds an adapter and enables it.
        searchEditText.setEnabled(false);
		noResultsText = (TextView) mainView.findViewById(R.id.tx_no_results);
        progressBar = (ProgressBar) mainView.findViewById(R.id.mprogress);
		recyclerView = (XRecyclerView) mainView.findViewById(R.id.recycler_view);

        // Pull-to-refresh is on and load-more is off, so only onRefresh below is used.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting to "0" makes the result replace the list instead of being appended.
                pageOffset = "0";
                try {
                    loadFriends();
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

		return mainView;
	}

    @Override
	public void onDestroyView() {
		super.onDestroyView();
        if (httpClient != null){
            // Cancels requests still in flight, whose handlers would otherwise update this
            // fragment's views after they are gone.
            httpClient.cancelAllRequests(true);
        }
        ProfileListenerRegistry.getInstance().removeListener(this);
	}

    @Override
	public void onDetach() {
		super.onDetach();
	}

    @Override
	public void onResume() {
		super.onResume();
        try {
            // Fetches again on every resume. On the first show this follows the load already
            // started in onActivityCreated.
            loadFriends();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only after an adapter exists, so the activity's refresh callback has a list to work on.
        if (getActivity() != null && adapter != null) {
			((MainActivity) getActivity()).notifyRefreshListener();
		}
	}

    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing before the first adapter is built has no effect.
		if (adapter != null) {
			adapter.filter(s.toString());
            // After filtering, an empty adapter swaps the list for the no-results text, and any
            // match swaps it back.
            if (adapter.getItemCount() == 0){
                recyclerView.setVisibility(View.GONE);
                noResultsText.setVisibility(View.VISIBLE);
            } else{
                recyclerView.setVisibility(View.VISIBLE);
                noResultsText.setVisibility(View.GONE);
            }
		}
	}

	@Override
	public void onRefresh() {
        // Rebuilds the list from the locally cached FriendsList without a network call. With
        // pageOffset at "0" this replaces the adapter unless both lists are empty.
        setRecyclerView(FriendsList.get(getActivity()).getFriends());
	}

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // An empty title is returned, so the action bar shows no text for this screen.
        return "";
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

}
